/*
 * Exports every user of one category to CSV by paging through the RADIUS NBI user list. It
 * requests 100 rows per call until a short page arrives or the export is canceled. Each returned
 * item is mapped into a User from its common, check and reply attribute lists and written as one
 * CSV row. Columns come from CONVERTER_MAP in its insertion order, minus the excluded fields, so
 * the header and every row line up. Progress is estimated from the total row count the service
 * reports.
 */
package org.cyberix.wifi.customer.samples.users;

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
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;

public class UserExportWorker extends NbiExportWorker<UserFilterParams> {
    /**
     * Restricts the query to one user category, selects which tariffs resolve the tariff codes,
     * and supplies the entity name and caption key.
     */
    private final User.Category category;
    private final String orderFieldName;
    private final String sortOrder;
    /**
     * Attribute names forwarded to the service so the attribute lists carry the values read below.
     */
    private final List<String> attrNames;

    public UserExportWorker(
            UserFilterParams params, Set<String> excludedFields,
            User.Category category,
            String orderFieldName, String sortOrder,
            List<String> attrNames) {
        super(params, excludedFields);
        this.category = category;
        this.orderFieldName = orderFieldName;
        this.sortOrder = sortOrder;
        this.attrNames = attrNames;
    }

    /**
     * A LinkedHashMap keeps insertion order, so header and row columns match one-to-one. Each key
     * is a column id, checked against excludedFields and prefixed for the header caption, e.g.
     * "name" becomes "view.users.column.name".
     */
    private static final Map<String, ExportWorker.Converter<User>> CONVERTER_MAP =
            new LinkedHashMap<String, ExportWorker.Converter<User>>() {{
                put("name", User::getName);
                put("domain", User::getDomain);
                put("SSID", User::getSsid);
                put("tariff", User::getTariff);
                put("family", User::getFamily);
                put("opName", User::getOpName);
                put("organization", User::getOrganization);
                put("division", User::getDivision);
                put("email", User::getEmail);
                put("country", User::getCountry);
                put("state", User::getState);
                put("location", User::getLocation);
                put("phone", User::getPhone);
                put("start", u -> Convert.getTableDateTime(u.getStart()));
                put("end", u -> Convert.getTableDateTime(u.getEnd()));
                put("position", User::getPosition);
                put("mac", User::getMac);
                // Exports the MAC list through the toString() of whatever getEnterpriseMacsListStr
                // returns.
                put("macList", u -> u.getEnterpriseMacsListStr().toString());
                put("block", u -> UserGrid.BlockConverter.convert(u.getBlock()));
            }};

    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream)
            throws CyberixException {

        LOG.debug("Retrieving tariffs list");
        // Loaded once before paging; every item's tariff code is resolved against this list.
        final List<Tariff> tariffs = TariffsCache.get().getListByUserCategory(category);

        // Pages are numbered from 1 as sent to the service; pageSize also serves as the
        // end-of-data test below.
        final int pageSize = 100;
        int pageNumber = 1;
        int retrievedRows = 0;

        // The header is written before any request, so it is already in the stream if a later page
        // fails.
        csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "view.users.column."));

        LOG.debug("Retrieving users lists");
        // Cancellation is checked before each request; a page already being written finishes
        // first.
        while (!isCanceled()) {
            // Copied into an effectively final local because the lambda cannot capture pageNumber,
            // which changes each pass.
            final int lambdaPageNumber = pageNumber;
            final NbiAttr categoryAttr = Tools.createAttr("Cyberix-User-Category", "=", category.name());
            NbiCodeRadiusUserItemResponse response = DataService.action(() -> CurrentUserPort.get()
                    .retrieveRadiusUserListV2(
                            ((UserFilterParams) params).getName(),
                            ((UserFilterParams) params).getDomain(),
                            ((UserFilterParams) params).getTariff(),
                            categoryAttr,
                            ((UserFilterParams) params).getDeactivated(),
                            pageSize,
                            lambdaPageNumber,
                            orderFieldName,
                            sortOrder,
                            attrNames));

            // Null response, content or item list each abort the export with code 301; rows
            // already printed remain in the stream.
            if (response == null) {
                throw new CyberixException(301, "Null response");
            }
            DataUserService.checkResponse(response, Msg.getMessage("view.users.load.users.error"));

            final NbiRadiusUserItemArray userItemArray = response.getResponse();
            // Used only to compute progress.
            final long totalRows = Convert.getInt(response.getDetail(), 1);

            if (userItemArray == null) {
                throw new CyberixException(301, "Null response content");
            }
            final List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
            if (userItemList == null) {
                throw new CyberixException(301, "Null user item list");
            }
            for (NbiRadiusUserItemSingle item : userItemList) {
                // Personal fields come from the common list, the create date from reply, and
                // expiry, block, deactivation and MAC values from check.
                List<NbiAttr> commonAttrList = item.getCommon().getAttr();
                List<NbiAttr> checkAttrList = item.getCheck().getAttr();
                List<NbiAttr> replyAttrList = item.getReply().getAttr(); // get attributes by reply

                final User user = new User(category);

                user.setName(item.getName());
                user.setDomain(item.getDomain());
                // Converts the raw tariff code into a display name using the tariffs loaded before
                // the loop.
                user.setTariff(NbiDataUserService.getTariffNameAndDomainLite(item.getTariffCode(), tariffs));
                user.setPwd(item.getPassword());

                user.setSsid(Tools.getAttrValueByName(commonAttrList, "Operator-SSID"));
                user.setFamily(Tools.getAttrValueByName(commonAttrList, "Operator-Family"));
                user.setOpName(Tools.getAttrValueByName(commonAttrList, "Operator-Name"));
                user.setDivision(Tools.getAttrValueByName(commonAttrList, "Operator-Division"));
                user.setPosition(Tools.getAttrValueByName(commonAttrList, "Operator-Position"));
                user.setEmail(Tools.getAttrValueByName(commonAttrList, "Operator-Email"));

                user.setOrganization(Tools.getAttrValueByName(commonAttrList, "Operator-Organization"));
                user.setCountry(Tools.getAttrValueByName(commonAttrList, "Operator-Country"));
                user.setState(Tools.getAttrValueByName(commonAttrList, "Operator-State"));
                user.setLocation(Tools.getAttrValueByName(commonAttrList, "Operator-Location"));

                user.setPhone(Tools.getAttrValueByName(commonAttrList, "Operator-Phone"));
                user.setStart(Tools.getAttrValueByName(replyAttrList, "Cyberix-User-Create-Date"));
                user.setEnd(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Expires"));
                user.setBlock(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivated"));
                user.setDeactivationUntil(Tools.getAttrValueByName(checkAttrList, "Cyberix-User-Deactivation-Expires"));
                user.setMac(Tools.getAttrValueByName(checkAttrList, "Calling-Station-Id"));

                user.setCalledStationId(Tools.getAttrValueByName(checkAttrList, "Called-Station-Id"));

                csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, user));
                retrievedRows += 1;
            }

            // A page shorter than 100 is treated as the last. For 250 users the pages hold 100,
            // 100 and 50 rows; for exactly 200, a third request returns 0 rows and ends the loop.
            if (userItemArray.getItem().size() < pageSize) {
                LOG.debug("Response array size has not maximal items size. Finishing");
                break;
            }
            pageNumber += 1;
            // Updated only after full pages. With 250 total rows, after the first page the value
            // is (100 + 1) / 250 = 0.404.
            setProgress(((float) (retrievedRows + 1)) / totalRows);
            LOG.debug("pageNumber=%s, progress=%s", pageNumber, getProgress());
        }
    }

    @Override
    public String getEntityName() {
        return category.name();
    }

    @Override
    public String getEntityLangKey() {
        return category.getCaptionKey();
    }
}
