/*
 * Exports hotspot access lists together with their portals to CSV. Pages come from
 * DataUserService, filtered by free text and domain. The static converter map gives the column
 * order and the text of each cell. export prints the localized header once, then requests 40 lists
 * per page by offset, writing each row and updating progress. It stops on a page shorter than 40
 * or on cancellation.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.export;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortals;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class BlockHotspotUsersExportWorker extends NbiExportWorker<DomainFilterExportParams> {

    private final String entityLangKey;
    private final String entityName;

    /**
     * Map order is column order for both header and rows. lists and portals_count hold sizes
     * rather than contents; for example, ids x, y and z give 3. portals joins portal names with
     * commas and no spaces, so p1 and p2 give p1,p2.
     */
    private static final Map<String, ExportWorker.Converter<NbiHotspotAccessListWithPortals>> CONVERTER_MAP
            = new LinkedHashMap<String, ExportWorker.Converter<NbiHotspotAccessListWithPortals>>() {
        {
            put("listName", NbiHotspotAccessListWithPortals::getName);
            put("domain", NbiHotspotAccessListWithPortals::getDomain);
            put("listType", NbiHotspotAccessListWithPortals::getListType);
            put("lists", d -> String.valueOf(d.getIdList().getStr().size()));
            put("portals_count", d -> String.valueOf(d.getPortals().getStr().size()));
            put("portals", d -> String.join(",", d.getPortals().getStr()));
        }
    };

    public BlockHotspotUsersExportWorker(DomainFilterExportParams params,
            Set<String> excludedFields,
            String entityName,
            String entityLangKey) {
        super(params, excludedFields);
        this.entityName = entityName;
        this.entityLangKey = entityLangKey;
    }

    /**
     * Постранично выгружает списки доступа с порталами в CSV, пока не придёт
     * неполная страница или экспорт не будет отменён.
     *
     * @param port параметры NBI-соединения с сервером СКП.
     * @param csvStream поток вывода для результата.
     * @throws org.cyberix.ui.exceptions.CyberixException
     */
    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {
        try {
            // Page size; a response with fewer rows than this ends the export.
            final int dataPortionSize = 40;

            csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "HotspotAccessListsField.", ".label"));
            int processedRowsCount = 0;
            while (true) {
                // Checked once per page, before the request, so cancellation takes effect only at
                // a page boundary.
                if (isCanceled()) {
                    break;
                }

                LOG.debug("Sending NBI request. processedRowCount=%d", processedRowsCount);

                // Offset equals rows already written, with ascending id order so that successive
                // pages follow each other.
                CyberixPair<Long, List<NbiHotspotAccessListWithPortals>> result = DataUserService
                        .get()
                        .getBlockHotspotUsersListWPortalsFreeSearch(
                                params.getFilter(),
                                params.getDomain(),
                                dataPortionSize,
                                processedRowsCount, "id", "asc");

                long totalRowCount = result.getParamOne();

                // первая часть содержит общее число записей, а вторая блок из N записей для обработки
                result.getParamTwo().forEach(user -> csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, user)));

                processedRowsCount += result.getParamTwo().size();
                // The + 1 shifts the ratio slightly: 40 of 120 lists gives 41 / 120, about 0.34.
                setProgress(((float) (processedRowsCount + 1)) / totalRowCount);

                // With 120 lists the pages bring 40, 40 and 40, so a fourth request returns 0 rows
                // and ends the loop.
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
