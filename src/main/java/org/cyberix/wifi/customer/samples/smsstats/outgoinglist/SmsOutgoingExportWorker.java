/*
 * Streams outgoing SMS records that match the export parameters into CSV, fetching them from the
 * notification service page by page. A first request with both paging arguments set to 0 supplies
 * the total row count used for progress. Pages of 1000 rows are then requested at growing offsets,
 * and each row is turned into CSV cells by the converter map. This repeats until a short page
 * arrives or the export is canceled. The header and every row are built from the same map, so
 * their columns line up.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.samples.pcrf.coa.DateTimeRenderer;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class SmsOutgoingExportWorker extends ExportWorker<Void, SmsOutgoingExportParams> {

    private final String name;
    private final String langKey;

    /**
     * LinkedHashMap keeps insertion order, which fixes the CSV column order. The keys double as
     * column ids and as suffixes of the header message keys. Missing client info gives a null
     * domain, a missing send time gives the literal NULL, and a missing status gives an empty
     * cell.
     */
    private final static Map<String, Converter<SmsItem>> CONVERTER_MAP = new LinkedHashMap<String, Converter<SmsItem>>() {
        {
            put("phone", (Converter<SmsItem>) SmsItem::getPhone);
            put("domain", (Converter<SmsItem>) d -> {
                if (null != d.getClientInfo()) {
                    return d.getClientInfo().getDomain().toDomainString();
                }
                return null;
            });
            put(SmsOutgoingListGrid.COLUMN_EVENT_TIME, (Converter<SmsItem>) d -> d.getTimeSent() == null ? "NULL" : DateTimeRenderer.convert(d.getTimeSent().toString()));
            put("status", (Converter<SmsItem>) d -> d.getStatus() == null ? "" : d.getStatus().name());
        }
    };

    public SmsOutgoingExportWorker(SmsOutgoingExportParams params, Set<String> excludedFields, String name, String langKey) {
        super(params, excludedFields);
        this.name = name;
        this.langKey = langKey;
    }

    @Override
    public void export(Void resource, PrintStream csvStream) throws CyberixException {
        try {
            int dataPortionSize = 1000;
            NotificationClient notificationClient = NotificationClient.getInstance();

            csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "smsstats.outgoing.grid."));

            int processedRowsCount = 0;

            CyberixPair<Long, List<SmsItem>> count = notificationClient.getOutgoingSmsList(params.getDomain(),
                    params.isNestedDomains(), params.getStatus(), params.getDateFrom(), params.getDateTo(), 0, 0);

            // Total taken from the count-only request; it is used only to compute the progress
            // fraction.
            long totalRowCount = count.getParamOne();

            while (!isCanceled()) {
                LOG.debug("Sending NGW request. processedRowCount=%d", processedRowsCount);

                CyberixPair<Long, List<SmsItem>> response = notificationClient.getOutgoingSmsList(params.getDomain(),
                        params.isNestedDomains(), params.getStatus(), params.getDateFrom(), params.getDateTo(),
                        dataPortionSize, processedRowsCount);

                response.getParamTwo().forEach(
                        record -> csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, record))
                );

                int listSize = response.getParamTwo().size();
                // The offset for the next request advances by the number of rows actually
                // received.
                processedRowsCount += listSize;

                // For example, after 1000 of 2500 rows the progress is 1001 / 2500 = 0.4004.
                setProgress(((float) processedRowsCount + 1) / ((float) totalRowCount));

                // A page shorter than 1000 is taken as the last one. For 2500 rows the pages are
                // 1000, 1000 and 500, and the third ends the loop. For exactly 2000 rows, a third
                // request returns 0 rows and ends it.
                if (listSize < dataPortionSize) {
                    LOG.debug("EXPORT DONE. response.getInfos().getInfos() [%s] < pageSize [%s]", listSize, dataPortionSize);
                    break;
                } else {
                    LOG.debug("Going to retrieve next page");
                }
            }
        } catch (Exception e) {
            // Every failure is logged and then rethrown wrapped in CyberixException.
            LOG.error("Unable to perform outgoing SMS EXPORT : " + e);
            throw new CyberixException(e);
        }
    }

    @Override
    public String getEntityName() {
        return this.name;
    }

    @Override
    public String getEntityLangKey() {
        return this.langKey;
    }

    @Override
    public ResourceType getResourseType() {
        return ResourceType.undefined;
    }
}
