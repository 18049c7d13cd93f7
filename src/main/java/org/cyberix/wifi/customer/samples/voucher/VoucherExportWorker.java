/*
 * Streams every voucher account matching the filter parameters into a CSV stream, 100 per page,
 * until the server returns a short page or no user array, or the worker is canceled. The header is
 * written once from CONVERTER_MAP. Each page is then fetched through DataService.action with the
 * current user's port, and each item's common, check and reply attribute lists are mapped onto a
 * User. Each User becomes a row through the same CONVERTER_MAP, so header and rows share key order
 * and exclusions. Progress is updated after each full page.
 */
package org.cyberix.wifi.customer.samples.voucher;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemSingle;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;
import org.cyberix.wifi.customer.samples.users.NbiDataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;

/**
 * Voucher export worker class <b>without password</b>.
 */
public class VoucherExportWorker extends NbiExportWorker<VoucherFilterParams> {
    /**
     * Sort field, sort direction and attribute names go unchanged into every page request, so all
     * pages use the same ordering.
     */
    private final String orderFieldName;
    private final String sortOrder;
    private final List<String> attrNames;

    public VoucherExportWorker(VoucherFilterParams params, Set<String> excludedFields, String orderFieldName, String sortOrder, List<String> attrNames) {
        super(params, excludedFields);
        this.orderFieldName = orderFieldName;
        this.sortOrder = sortOrder;
        this.attrNames = attrNames;
    }

    /**
     * Keys set the CSV column order, since a LinkedHashMap keeps insertion order, and with the
     * view.users.column. prefix they form the header message keys. Keys in excludedFields are left
     * out of both header and rows. The password is set on each User during export but has no key
     * here, so it is never written.
     */
    private static final Map<String, ExportWorker.Converter<User>> CONVERTER_MAP = new LinkedHashMap<>() {{
        put("name", User::getName);
        put("domain", User::getDomain);
        put("SSID", User::getSsid);
        put("tariff", User::getTariff);
        put("family", User::getFamily);
        put("opName", User::getOpName);
        put("start", u -> Convert.getTableDateTime(u.getStart()));
        put("end", u -> Convert.getTableDateTime(u.getEnd()));
    }};

    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {
        // Tariffs are loaded once per export and used to turn each item's tariff code into a
        // display name.
        List<Tariff> tariffs = TariffsCache.get().getListByUserCategory(User.Category.voucher);
        int pageSize = 100;
        int pageNumber = 1;
        int retrievedRows = 0;
        // Limits every page request to the voucher user category.
        final NbiAttr categoryAttr = Tools.createAttr("Cyberix-User-Category", "=", User.Category.voucher.name());
        csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "view.users.column."));
        while (!isCanceled()) {
            // The lambda needs an effectively final copy of the changing page counter.
            final int lambdaPageNumber = pageNumber;
            NbiCodeRadiusUserItemResponse response = DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserListV3(
                    "",
                    params.getDomain(),
                    params.getTariff(),
                    Convert.getTableDateTime(params.getStart()),
                    Convert.getTableDateTime(params.getEnd()),
                    categoryAttr,
                    pageSize,
                    lambdaPageNumber,
                    orderFieldName,
                    sortOrder,
                    attrNames));
            if (response == null) {
                throw new CyberixException(301, "Null response");
            }
            // The total row count comes from the response detail, with 1 passed to Convert.getInt
            // as fallback; it is only used as the progress denominator.
            long totalRows = Convert.getInt(response.getDetail(), 1);
            NbiRadiusUserItemArray userItemArray = response.getResponse();
            // A response without a user array ends the export quietly, while a null item list
            // inside an existing array is raised as an error.
            if (userItemArray == null)
                break;
            List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
            if (userItemList == null)
                throw new CyberixException(301, "Null item list");

            for (NbiRadiusUserItemSingle item : userItemList) {
                List<NbiAttr> commonAttrList = item.getCommon().getAttr();
                List<NbiAttr> checkAttrList = item.getCheck().getAttr();
                List<NbiAttr> replyAttrList = item.getReply().getAttr();
                final User voucher = new User(Tools.getAttrValueByName(commonAttrList, "Cyberix-User-Category"));
                voucher.setName(item.getName());
                voucher.setDomain(item.getDomain());
                voucher.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
                voucher.setTariff(NbiDataUserService.getTariffNameAndDomainLite(item.getTariffCode(), tariffs));
                voucher.setPwd(item.getPassword());
                voucher.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
                voucher.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
                voucher.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
                voucher.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
                voucher.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));
                voucher.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
                // The start date comes from the reply attributes; expiry, block flag, MAC and
                // called-station id come from the check attributes; the rest come from the common
                // attributes.
                voucher.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
                voucher.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));
                voucher.setBlock(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivated"));
                voucher.setMac(Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));
                voucher.setCalledStationId(Tools.getAttrValueByName(checkAttrList, "Called-Station-Id"));
                csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, voucher));
                retrievedRows++;
            } //for
            // A page shorter than pageSize is taken as the last one. For example, 250 vouchers
            // give pages of 100, 100 and 50, and the loop stops after the third. A total that is
            // an exact multiple of 100 needs one more request, which returns an empty list or no
            // array.
            if (userItemArray.getItem().size() < pageSize) {
                LOG.debug("Response array size has not maximal items size. Finishing");
                break;
            }
            // Prepare & Set progress
            pageNumber++;
            // Example: after two full pages with totalRows 250, progress is (200 + 1) / 250 =
            // 0.804.
            setProgress((float) (retrievedRows + 1) / totalRows);
            LOG.debug("pageNumber=%s, progress=%s", pageNumber, getProgress());
        } //while
    }

    @Override
    public String getEntityName() {
        return "vouchers";
    }

    @Override
    public String getEntityLangKey() {
        return "view.voucher.name";
    }
}
