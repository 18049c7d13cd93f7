/*
 * Exports access points that match a domain list, a text filter and several flags to CSV, one page
 * at a time. export writes the localized header. It then asks B2BAPService for the next 40 rows
 * sorted by pid ascending and turns each item into a row through converterMap. It advances the
 * offset by the number of rows received. The loop ends on cancellation or on a short page, and any
 * exception is logged and rethrown wrapped in CyberixException. The filter values given to the
 * constructor are reused unchanged for every page request.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints.export;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.b2baccesspoints.B2BAPService;
import org.cyberix.wifi.customer.samples.b2baccesspoints.BeanResolver;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class B2BAccessPointsExportWorker extends NbiExportWorker<DomainFilterExportParams> {

    private final String entityName;
    private final String entityLangKey;
    private final NbiDomainFilter[] domains;
    private final ApEsrTypeId apEsrTypeId;
    private final OttMod ottMod;
    private final boolean problemsOnly;

    /**
     * params and excludedFields go to the superclass; the other arguments are kept here so that
     * export can repeat them on each page request.
     */
    public B2BAccessPointsExportWorker(DomainFilterExportParams params, Set<String> excludedFields, String entityName, final String entityLangKey, boolean problemsOnly,
                                       ApEsrTypeId apEsrTypeId,
                                       OttMod ottMod,
                                       NbiDomainFilter[] domains) {
        super(params, excludedFields);
        this.entityName = entityName;
        this.problemsOnly = problemsOnly;
        this.entityLangKey = entityLangKey;
        this.domains = domains;
        this.apEsrTypeId = apEsrTypeId;
        this.ottMod = ottMod;
    }

    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {
        try {
            final int dataPortionSize = 40;

            buildLocalizedHeader(converterMap, excludedFields, "client.aplist.grid.");
            csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "client.aplist.grid."));

            // Row offset for the next request; it grows by the actual page size, so it also counts
            // the rows written so far.
            int processedRowsCount = 0;
            while (!isCanceled()) {
                LOG.debug("Sending NBI request. processedRowCount=%d", processedRowsCount);

                CyberixPair<Long, List<NbiGeoApListItem>> result = B2BAPService.getInstance().getApListFiltered(domains
                    , processedRowsCount, dataPortionSize, params.getFilter(), "pid", "ASC", apEsrTypeId, ottMod, problemsOnly);

                final long totalRowCount = result.getParamOne();
                result.getParamTwo().forEach(ap -> csvStream.print(buildConvertedRow(converterMap, excludedFields, ap)));
                processedRowsCount += result.getParamTwo().size();

                // The cast makes the division floating point. Example: with totalRowCount 100, a
                // first page of 40 rows gives (40 + 1) / 100 = 0.41.
                setProgress((float) (processedRowsCount + 1) / totalRowCount);

                // A page shorter than 40 means the server has nothing more. With exactly 80
                // matches the loop makes a third request that returns 0 rows, and that empty page
                // ends it.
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

    /**
     * Column definitions. LinkedHashMap keeps insertion order, and the same map is passed to
     * buildLocalizedHeader and buildConvertedRow, so header cells and row cells come out in this
     * order.
     */
    private static Map<String, ExportWorker.Converter<NbiGeoApListItem>> converterMap = new LinkedHashMap<String, ExportWorker.Converter<NbiGeoApListItem>>() {{

        put("pid", d -> String.valueOf(d.getEmsId()));
        put("name", NbiGeoApListItem::getName);
        put("domain", NbiGeoApListItem::getDomain);
        put("mac", NbiGeoApListItem::getMac);
        put("nasIp", NbiGeoApListItem::getIp);
        put("user24+user50", d -> String.valueOf(BeanResolver.usersCount(d)));
        put("maxUsers", d -> String.valueOf(d.getMaxUsers()));
        put("maxTraffic", d -> String.valueOf(d.getMaxTraffic()));
        // uptimeInSec and startTime exclude each other. When getAvailable() is 0 the uptime cell
        // is empty and startTime holds the formatted start time; otherwise the uptime is formatted
        // from seconds and startTime is empty.
        put("uptimeInSec", d -> (d.getAvailable().intValue() == 0) ? "" : Convert.secondsToStr(d.getUptime().longValue()));
        put("startTime", d -> (d.getAvailable().intValue() == 0) ? Convert.getTableDateTime(d
                .getStartTime()
                .toGregorianCalendar()
                .getTime()) : "");
        put("inn", NbiGeoApListItem::getInn);
        put("address", BeanResolver::fullAddress);
        put("fullName", BeanResolver::fullName);
    }};
}
