/*
 * Streams BRAS services from the RADIUS northbound interface into a CSV export, one page at a
 * time. export first writes a localized header. It then builds one request parameter map from the
 * optional name and domain filters plus a fixed page size and ordering. Each loop requests a page,
 * checks the response, turns each item into a service-category User and prints a CSV row through
 * the shared converter map. The loop stops on a short page or on cancellation, and progress is
 * updated between pages from the total the server reports.
 */
package org.cyberix.wifi.customer.samples.bras;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusUserItemSingle;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.NbiDataUserService;

/**
 * Worker generating BRAS services export file.
 */
public class BrasServiceExportWorker extends NbiExportWorker<BrasServiceFilterParams> {

    /**
     * Ctor.
     *
     * @param params         export filters
     * @param excludedFields fields to be excluded from the CSV
     */
    public BrasServiceExportWorker(BrasServiceFilterParams params, Set<String> excludedFields) {
        super(params, excludedFields);
    }

    /**
     * Column key to value extractor, in CSV column order. The LinkedHashMap keeps insertion order,
     * so the header and every row list the columns the same way, and excludedFields removes
     * entries from both by key. Header keys are these keys prefixed with "bras.service.".
     */
    private static Map<String, ExportWorker.Converter<User>> converterMap = new LinkedHashMap<String, ExportWorker.Converter<User>>() {{
        put("name", (ExportWorker.Converter<User>) User::getName);
        put("domain", (ExportWorker.Converter<User>) User::getDomain);
        put("trafficClass", (ExportWorker.Converter<User>) User::getTrafficClass);
        put("quotaTime", (ExportWorker.Converter<User>) User::getQuotaTime);
        put("quotaVolume", (ExportWorker.Converter<User>) User::getQuotaVolume);
        put("accountingSendInterval", (ExportWorker.Converter<User>) User::getAccountingSendInterval);
        put("priority", (ExportWorker.Converter<User>) User::getPriority);
        put("flowStatus", (ExportWorker.Converter<User>) User::getFlowStatus);
        put("defaultAction", (ExportWorker.Converter<User>) User::getDefaultAction);
    }};


    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {
        // Fixed page size of 100 rows. It also serves as the end-of-data test below: a page with
        // fewer than 100 items is taken as the last one.
        int pageSize = 100;
        int pageNumber = 1;
        int retrievedRows = 0;
        // The header is written before any request, so a failed first request still leaves a
        // header-only stream.
        csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "bras.service."));
        LOG.debug("Retrieving services lists");
        Map<String, String> nbiParams = new HashMap<>();

        // Name and domain are sent only when non-empty; absent filters are left out of the map
        // rather than sent blank.
        if (!StringUtils.isEmpty(params.getName())) {
            nbiParams.put(NbiDataUserService.BrasUsersPars.USER_NAME.name(), params.getName());
        }
        if (!StringUtils.isEmpty(params.getDomain())) {
            nbiParams.put(NbiDataUserService.BrasUsersPars.DOMAIN.name(), params.getDomain());
        }
        nbiParams.put(NbiDataUserService.BrasUsersPars.COUNT.name(), Integer.toString(pageSize));
        // Ordering by id ascending keeps page boundaries stable between successive page requests.
        nbiParams.put(NbiDataUserService.BrasUsersPars.ORDER_BY.name(), "id");
        nbiParams.put(NbiDataUserService.BrasUsersPars.ORDER_TYPE.name(), "ASC");

        // The same map is reused on each iteration and only PAGE changes, starting at 1.
        // Cancellation is checked only between pages, so a page already in progress is still
        // written.
        while (!isCanceled()) {
            nbiParams.put(NbiDataUserService.BrasUsersPars.PAGE.name(), Integer.toString(pageNumber));
            NbiRadiusUserItemResponse response = DataService.action(
                    () -> CurrentUserPort.get().retrieveBrasServicesList(DataService.toNbiArray(nbiParams)));

            // A null response, a null array and a null item list each abort the export with code
            // 301; checkResponse sits between these checks and handles errors the server reports.
            if (response == null) {
                throw new CyberixException(301, "Null response");
            }
            DataUserService.checkResponse(response, Msg.getMessage("view.users.load.users.error"));
            NbiRadiusUserItemArray userItemArray = response.getResponse();
            // totalRows comes from the response total, with 1 passed as the default to
            // Convert.getInt. It is re-read on every page and feeds only the progress value.
            long totalRows = Convert.getInt(response.getTotal(), 1);
            if (userItemArray == null) {
                throw new CyberixException(301, "Null response content");
            }
            List<NbiRadiusUserItemSingle> userItemList = userItemArray.getItem();
            if (userItemList == null) {
                throw new CyberixException(301, "Null service item list");
            }
            for (NbiRadiusUserItemSingle item : userItemList) {
                User user = new User(User.Category.service);
                user.setName(item.getName());
                user.setDomain(item.getDomain());
                // Only name, domain and the reply attributes are copied; every other column is
                // produced by the converters from this User.
                user.setBrasAttributes(item.getReply().getAttr());
                csvStream.print(buildConvertedRow(converterMap, excludedFields, user));
                retrievedRows++;
            }

            // A short page ends the loop before pageNumber and progress are updated. Example: 250
            // matching services give pages of 100, 100 and 50, and the third page breaks out. When
            // the total is an exact multiple of 100, one more request returns an empty page, which
            // ends the loop.
            if (userItemArray.getItem().size() < pageSize) {
                LOG.debug("Response array size has not maximal items size. Finishing");
                break;
            }
            pageNumber++;
            // Progress is (retrievedRows + 1) / totalRows as a float. With 100 of 250 rows read,
            // it is 101/250 = 0.404.
            setProgress((float) (retrievedRows + 1) / totalRows);
            LOG.debug("pageNumber=%s, progress=%s", pageNumber, getProgress());
        }
    }

    /**
     * Entity name and caption key both come from User.Category.service, the same category given to
     * every exported User.
     */
    @Override
    public String getEntityName() {
        return User.Category.service.name();
    }

    @Override
    public String getEntityLangKey() {
        return User.Category.service.getCaptionKey();
    }

}
