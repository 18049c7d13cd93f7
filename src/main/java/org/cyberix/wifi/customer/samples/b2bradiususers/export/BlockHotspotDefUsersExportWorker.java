/*
 * Exports hotspot access lists to CSV: name, domain, list type and their id entries. Pages are
 * fetched through DataUserService by text filter and domain. The static converter map defines both
 * the header columns and each row's cells, minus the excluded fields. export writes the header
 * once, then fetches 40 rows at a time, advancing the offset by the rows received and updating
 * progress, until a short page arrives or the export is canceled.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.export;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class BlockHotspotDefUsersExportWorker extends NbiExportWorker<DomainFilterExportParams> {

    private final String entityLangKey;
    private final String entityName;

    /**
     * The insertion order of this LinkedHashMap is the CSV column order shared by header and rows.
     * The def column joins the id entries, each followed by one space: ids a and b give "a b ",
     * and an empty list gives an empty cell.
     */
    private static Map<String, ExportWorker.Converter<NbiHotspotAccessList>> converterMap
            = new LinkedHashMap<String, ExportWorker.Converter<NbiHotspotAccessList>>() {{
        put("listName", accessList -> accessList.getName());
        put("domain", accessList -> accessList.getDomain());
        put("listType", accessList -> accessList.getListType());
        put("def", accessList -> accessList
                .getIdList()
                .getStr()
                .stream()
                .reduce("", (result, item) -> result = result + item + " "));
    }};

    public BlockHotspotDefUsersExportWorker(DomainFilterExportParams params,
            Set<String> excludedFields,
            String entityName,
            String entityLangKey) {
        super(params, excludedFields);
        this.entityName = entityName;
        this.entityLangKey = entityLangKey;
    }

    /**
     * Постранично выгружает списки доступа в CSV, пока не придёт неполная
     * страница или экспорт не будет отменён.
     *
     * @param radiusNbiServicePortType параметры NBI-соединения с сервером СКП.
     * @param csvStream поток вывода, в который необходимо записать результат
     * выполнения запроса к серверу.
     * @throws org.cyberix.ui.exceptions.CyberixException
     */
    @Override
    public void export(RadiusNbiServicePortType radiusNbiServicePortType,
            PrintStream csvStream) throws CyberixException {
        try {
            // Page size, which is also the threshold that ends the loop when fewer rows come back.
            final int dataPortionSize = 40;

            // The header comes from the same map and exclusions as the rows, with the given prefix
            // and suffix for label lookup, so the columns line up.
            csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "HotspotAccessListsField.", ".label"));
            int processedRowsCount = 0;
            while (true) {
                // Cancellation is checked only between pages, so a page already requested is still
                // written in full.
                if (isCanceled()) {
                    break;
                }

                LOG.debug("Sending NBI request. processedRowCount=%d", processedRowsCount);

                // The offset is the count of rows already written and ids are sorted ascending, so
                // each request continues where the previous page ended.
                CyberixPair<Long, List<NbiHotspotAccessList>> result = DataUserService
                        .get()
                        .getBlockHotspotDefUsersListFreeSearch(
                                params.getFilter(),
                                params.getDomain(),
                                dataPortionSize,
                                processedRowsCount, "id", "ASC");

                long totalRowCount = result.getParamOne();

                // первая часть содержит общее число записей, а вторая блок из N записей для обработки
                result.getParamTwo().forEach(user -> csvStream.print(buildConvertedRow(converterMap, excludedFields, user)));

                processedRowsCount += result.getParamTwo().size();
                // Progress is (rows written + 1) / total; with 100 lists, it is 41 / 100 = 0.41
                // after the first page.
                setProgress(((float) (processedRowsCount + 1)) / totalRowCount);

                // With 100 lists the pages bring 40, 40 and 20, and the loop stops after the
                // third. With exactly 80, a third request returns 0 rows and ends the loop.
                if (result.getParamTwo().size() < dataPortionSize) {
                    LOG.debug("EXPORT DONE. response.getInfos().getInfos() [%s] < pageSize [%s]", result.getParamTwo().size(), dataPortionSize);
                    break;
                } else {
                    LOG.debug("Going to retrieve next page");
                }
            }
        } catch (Exception exception) {
            LOG.error("Unable to perform users EXPORT : " + exception);
            throw new CyberixException(exception);
        }
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public String getEntityLangKey() {
        return entityLangKey;
    }

}
