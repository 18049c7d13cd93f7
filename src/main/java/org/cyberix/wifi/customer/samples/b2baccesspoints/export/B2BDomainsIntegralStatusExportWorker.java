/*
 * Exports per-domain status counts to CSV. export first writes the localized header, then makes a
 * request with size and offset 0 only to read the total; if the total is 0 the file holds just the
 * header. Otherwise it requests pages of 1000 starting at offset 0 and writes each domain through
 * converterMap. It stops at the first empty page or on cancellation, and errors are logged and
 * rethrown as CyberixException.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints.export;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainIntegralStatus;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsIntegralStatusResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;

public class B2BDomainsIntegralStatusExportWorker extends NbiExportWorker<DomainFilterExportParams> {

    private static final String COLUMN_ID_DOMAIN = "domain";
    private static final String COLUMN_ID_TOTAL = "total";
    private static final String COLUMN_ID_YELLOW = "yellow";
    private static final String COLUMN_ID_RED = "red";
    private static final String COLUMN_ID_GRAY = "gray";
    private static final String COLUMN_ID_ORANGE = "orange";
    private static final String COLUMN_ID_PINK = "pink";

    /**
     * The domain list and nested flag are passed unchanged to every getDomainsIntegralStatuses
     * call, including the initial count request.
     */
    private List<String> domains;
    private boolean nested;

    public B2BDomainsIntegralStatusExportWorker(DomainFilterExportParams params, Set<String> excludedFields, List<String> domains, boolean nested) {
        super(params, excludedFields);
        this.domains = domains;
        this.nested = nested;
    }

    @Override
    public void export(RadiusNbiServicePortType radiusNbiServicePortType, PrintStream csvStream) throws CyberixException {
        try {
            final int dataPortionSize = 1000;
            Log.L.debug("Excluded fields: " + excludedFields);
            csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "client.domainIntegral.column."));
            // Size and offset are 0 here because only getTotalSize() is read from this response;
            // that total is the divisor for progress below.
            final NbiDomainsIntegralStatusResponse resultTotal = ApService.getInstance().getDomainsIntegralStatuses(domains, nested, 0, 0);
            final int total = resultTotal.getTotalSize();
            if (total == 0) {
                return;
            }
            int processedRowsCount = 0;
            while (!isCanceled()) {
                LOG.debug("Sending NBI request. processedRowCount=%d", processedRowsCount);
                final NbiDomainsIntegralStatusResponse resultData = ApService.getInstance().getDomainsIntegralStatuses(domains, nested, dataPortionSize, processedRowsCount);
                resultData.getDomains().forEach(user -> csvStream.print(buildConvertedRow(converterMap, excludedFields, user)));
                // The offset moves by the full page size, not by the rows returned, so the end is
                // detected only by an empty page. Example: a total of 1500 gives requests at
                // offsets 0 (1000 rows), 1000 (500 rows) and 2000 (0 rows, loop ends).
                processedRowsCount += dataPortionSize;
                setProgress((float) (processedRowsCount + 1) / total);
                if (resultData.getDomains().isEmpty()) {
                    LOG.debug("EXPORT DONE");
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
        return "domain_integral";
    }

    @Override
    public String getEntityLangKey() {
        return "client.domainIntegral.view";
    }

    /**
     * Columns in insertion order, which LinkedHashMap keeps so that header and rows match. Green
     * has no column of its own and is counted only in total.
     */
    private static Map<String, ExportWorker.Converter<NbiDomainIntegralStatus>> converterMap = new LinkedHashMap<String, ExportWorker.Converter<NbiDomainIntegralStatus>>() {{
        put(COLUMN_ID_DOMAIN, NbiDomainIntegralStatus::getDomainName);
        // total sums all six colour counts; for example green 3, yellow 1, red 2 and the rest 0
        // gives "6".
        put(COLUMN_ID_TOTAL,
                d -> String.valueOf(
                        d.getGreenStatusCount() + d.getYellowStatusCount() + d.getRedStatusCount() + d.getGrayStatusCount() + d.getOrangeStatusCount() + d
                                .getPinkStatusCount()));
        put(COLUMN_ID_YELLOW, d -> String.valueOf(d.getYellowStatusCount()));
        put(COLUMN_ID_RED, d -> String.valueOf(d.getRedStatusCount()));
        put(COLUMN_ID_GRAY, d -> String.valueOf(d.getGrayStatusCount()));
        put(COLUMN_ID_ORANGE, d -> String.valueOf(d.getOrangeStatusCount()));
        put(COLUMN_ID_PINK, d -> String.valueOf(d.getPinkStatusCount()));
    }};
}
