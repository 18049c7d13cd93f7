/*
 * Exports the tariffs of one type that match the filter's name and domain as CSV text, for the
 * NbiExportWorker framework. It first writes a localized header, then asks the server for the
 * total count. Next it fetches pages of 100, newest first, turns each into a Tariff and prints one
 * converted row per tariff. Progress is reported after each page, and the loop stops when the
 * worker is cancelled or a page comes back short.
 */
package org.cyberix.wifi.customer.samples.tariff;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithPortalsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithPortals;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.tools.TimeTools;

public class TariffExportWorker extends NbiExportWorker<TariffFilterParams> {

    /**
     * The type is fixed at construction and sent with both the count and the page requests.
     */
    private final Tariff.Type tariffType;

    TariffExportWorker(TariffFilterParams params, Set<String> excludedFields, Tariff.Type tariffType) {
        super(params, excludedFields);
        this.tariffType = tariffType;
    }

    /**
     * Insertion order sets the CSV column order. Each key is also the name that excludedFields
     * refers to, and the suffix of the "view.tariff.column." header label.
     */
    private static final Map<String, ExportWorker.Converter<Tariff>> CONVERTER_MAP = new LinkedHashMap<String, ExportWorker.Converter<Tariff>>() {{
        put("name", Tariff::getName);
        put("domain", Tariff::getDomain);
        put("code", Tariff::getCode);
        put("descr", Tariff::getDescr);
        put("createDate", u -> Convert.getTableDateTime(u.getCreateDate()));
        put("portals", u -> u.getPortals().toString());
        put("deactivated", u -> u.getDeactivated().toString());
        put("usersCount", u -> u.getUsersCount().toString());

    }};

    @Override
    public void export(RadiusNbiServicePortType radiusNbiServicePortType, PrintStream csvStream) throws CyberixException {
        int pageSize = 100;
        int pageNumber = 1;
        long totalRows = 0;
        int retrievedRows = 0;

        csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "view.tariff.column."));

        final String orderBy = "create_date";
        final String orderType = "DESC";

        final List<String> domains = new ArrayList<>();
        // Only the single domain from the filter is searched.
        domains.add(params.getDomain());

        final NbiCodeTariffWithPortalsResponse countResponse = DataService.action(() -> CurrentUserPort.get()
                .retrieveRadiusTariffListFreeSearch(
                        params.getName(),
                        domains,
                        tariffType.name(),
                        false,
                        0,
                        0,
                        orderBy, orderType));
        if (countResponse != null) {
            // If the detail cannot be read, 1 is passed as the default to Convert.getInt, so the
            // progress division has a non-zero divisor.
            totalRows = Convert.getInt(countResponse.getDetail(), 1);
        }

        // Cancellation is checked only between pages, so a page already requested is written in
        // full.
        while (!isCanceled()) {
            // pageNumber changes each round, so the lambda captures this effectively final copy
            // instead.
            final int lambdaPageNumber = pageNumber;
            final NbiCodeTariffWithPortalsResponse response = DataService.action(() -> CurrentUserPort.get()
                    .retrieveRadiusTariffListFreeSearch(params.getName(),
                            domains,
                            tariffType.name(),
                            true,
                            pageSize,
                            pageSize * (lambdaPageNumber - 1),
                            orderBy, orderType));
            // With no response, the export fails rather than requesting the same page again.
            if (response == null) {
                throw new CyberixException(301, "Null response");
            }
            final List<NbiSingleTariffWithPortals> list = response.getResponse().getItem();
            for (NbiSingleTariffWithPortals nbiTariff : list) {
                Tariff tariff = new Tariff();
                tariff.setDomain(nbiTariff.getTariffDomain());
                tariff.setCode(nbiTariff.getTariffCode());
                tariff.setName(nbiTariff.getTariffName());
                tariff.setDescr(nbiTariff.getTariffDescr());
                tariff.setCreateDate(TimeTools.toDate(nbiTariff.getCreateDate()));
                tariff.setPortals(nbiTariff.getPortals().getName());
                tariff.setDeactivated(nbiTariff.isDeactivated());
                tariff.setUsersCount(nbiTariff.getUsers());
                csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, tariff));
                ++retrievedRows;
            }
            ++pageNumber;
            // Progress is (rows written + 1) / total. For example, after the first page of a
            // 250-row export it is 101 / 250 ≈ 0.40.
            setProgress((float) (retrievedRows + 1) / totalRows);
            // A full page of exactly 100 rows leads to one more request. If that request returns
            // no rows, it only ends the loop.
            if (list.size() < pageSize) break;
        }
    }

    @Override
    public String getEntityName() {
        return "Tariff";
    }

    @Override
    public String getEntityLangKey() {
        return "view.tariff.title";
    }
}
