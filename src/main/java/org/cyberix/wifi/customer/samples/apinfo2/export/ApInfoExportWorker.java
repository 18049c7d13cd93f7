/*
 * Exports access points to CSV by paging through an extended AP list request and writing one row
 * per AP, followed by one row per SSID of that AP when the service returns them. The converter map
 * fixes the column order and how each record becomes text, and the inherited helpers build the
 * header and rows from it, skipping excluded fields. The filters come from the params object, are
 * built once and are reused for every page. Progress is updated after each page, and any failure
 * is wrapped in a CyberixException.
 */
package org.cyberix.wifi.customer.samples.apinfo2.export;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApListExtendedResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.apinfo2.ApInfoExt;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.StringTools;

public class ApInfoExportWorker extends NbiExportWorker<ApInfoExportFilterParams>
{
    public ApInfoExportWorker(ApInfoExportFilterParams params, Set<String> excludedFields)
    {
        super(params, excludedFields);
    }

    /**
     * LinkedHashMap keeps insertion order, so the columns in the header and in every row follow
     * the order of these put calls. AP records fill only the AP columns and leave the SSID columns
     * blank, and SSID records do the reverse, so an SSID row lines up under its AP's row with
     * empty AP fields. Semicolons inside the state and portal tariff lists become commas so they
     * stay within one cell.
     */
    private static Map<String, ExportWorker.Converter<ApInfoExt>> converterMap = new LinkedHashMap<String, ExportWorker.Converter<ApInfoExt>>()
    {
        {
            put("name", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getApName());
            put("domain", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getApDomain());
            put("mac", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getApMac());
            put("typeName", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getType());
            put("ip", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getIp());

            put("availability", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : Msg.getMessage(d.getAvailability().getMsgkey()));
            put("state", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getState().replace(";", ","));
            put("workTime", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getWorkTime().toString());

            put("fullName", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getFullName());
            put("actNumber", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getActNumber());
            put("city", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getCity());
            put("street", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getStreet());
            put("house", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getHouse());
            put("building", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getBuilding());
            put("floor", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getFloor());
            put("office", (ExportWorker.Converter<ApInfoExt>) d -> d.isSsidRecord() ? "" : d.getOffice());

            put("ssidName", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getSsidName());
            put("ssidDomain", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getSsidDomain());
            // vapState is written as the literal up or down, not through a message key.
            put("vapState", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getVapUp() ? "up" : "down");
            put("ssidSecurity", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getSsidSecurity());
            // The frequency gets the localized GHz suffix only when it is present, so an empty
            // frequency gives an empty cell rather than a bare suffix.
            put("ssidFreq", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : StringTools.isEmpty(d.getSsidFreq()) ? "" : d.getSsidFreq() + Msg.getMessage("common.ghz"));
            put("ssidPortal", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getSsidPortal());
            put("ssidPortalTariffs", (ExportWorker.Converter<ApInfoExt>) d -> !d.isSsidRecord() ? "" : d.getSsidPortalTariffs().replace(";", ","));
        }
    };


    /**
     * Builds the NBI filter list from the params, adding one name/value parameter for each setting
     * that is not null, so unset settings are left out of the request. Domain and showSSIDs are
     * not filters here, because export passes them as separate request arguments.
     */
    private NbiParameterArray getFilters()
    {
        NbiParameterArray nbiFilters = new NbiParameterArray();

        final String name = params.getName();
        if (name != null)
        {
            final NbiParameter nameFilter = new NbiParameter();
            nameFilter.setName("name");
            nameFilter.setValue(name);
            nbiFilters.getParameter().add(nameFilter);
        }
        final String ip = params.getIp();
        if (ip != null)
        {
            final NbiParameter ipFilter = new NbiParameter();
            ipFilter.setName("ip");
            ipFilter.setValue(ip);
            nbiFilters.getParameter().add(ipFilter);
        }
        final String mac = params.getMac();
        if (mac != null)
        {
            final NbiParameter macFilter = new NbiParameter();
            macFilter.setName("mac");
            macFilter.setValue(mac);
            nbiFilters.getParameter().add(macFilter);
        }
        final String version = params.getVersion();
        if (version != null)
        {
            final NbiParameter versionFilter = new NbiParameter();
            versionFilter.setName("version");
            versionFilter.setValue(version);
            nbiFilters.getParameter().add(versionFilter);
        }
        final String typeName = params.getTypeName();
        if (typeName != null)
        {
            final NbiParameter typeNameFilter = new NbiParameter();
            typeNameFilter.setName("typeName");
            typeNameFilter.setValue(typeName);
            nbiFilters.getParameter().add(typeNameFilter);
        }
        final String problemOnly = params.getProblemOnly();
        if (problemOnly != null)
        {
            final NbiParameter problemOnlyFilter = new NbiParameter();
            // The problemOnly setting is sent under the filter name onlyProblems, so the param key
            // and the request name differ.
            problemOnlyFilter.setName("onlyProblems");
            problemOnlyFilter.setValue(problemOnly);
            nbiFilters.getParameter().add(problemOnlyFilter);
        }
        return nbiFilters;
    }


    @Override
    public void export(final RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException
    {
        try
        {
            // Each request asks for five APs. Nested SSIDs are not counted against this size, so
            // one page can produce more than five CSV rows.
            final int pageSize = 5;
            int currentPageNumber = 1;

            // Falls back to en when no current message locale is set. Otherwise the current
            // locale's string form is sent with every request.
            final String locale;
            if (Msg.getCurrent() == null)
            {
                locale = "en";
            }
            else
            {
                locale = Msg.getCurrent().toString();
            }

            final NbiParameterArray nbiFilters = getFilters();

            // The header is written once, before any page is fetched, using message keys formed
            // from this prefix plus each converter key.
            csvStream.print(buildLocalizedHeader(converterMap, excludedFields, "view.td_info.column."));

            final boolean showSSIDs = params.getShowSSIDs();
            int processedRowsCount = 0;

            while (true)
            {
                // Cancellation is checked before each page request. Returning here leaves the rows
                // already printed in the stream and throws nothing.
                if (isCanceled()) return;

                // A lambda can only capture effectively final locals, so the page number, which
                // changes, is copied for this iteration.
                final int lambdaCurrentPageNumber = currentPageNumber;

                LOG.debug("%s Sending NBI request. currrentPageNumber=%s", toString(), currentPageNumber);

                // Each page request carries the same sort key and direction (emsObjectId, ASC), so
                // the pages follow one order.
                final NbiApListExtendedResponse response =

                    DataService.action(() -> CurrentUserPort.get().retrieveApListExtended(params.getDomain(),
                                                              nbiFilters,
                                                              null,
                                                              pageSize,
                                                              lambdaCurrentPageNumber,
                                                              null,
                                                              "emsObjectId",
                                                              "ASC",
                                                              showSSIDs,
                                                              locale));

                LOG.debug("%s Got response. Code = %s, Detail = %s, TotalCount = %s", toString(), response.getCode(), response.getDetail(), response.getTotalCount());

                // A non-zero code aborts the whole export. The MessageException is caught below
                // and rethrown wrapped in an CyberixException.
                if (response.getCode() != 0)
                {
                	throw new MessageException(Msg.getMessage("view.td_info.error.get_list"), "\n ", response.getDetail());
                }

                final int totalRowCount = response.getTotalCount();

                // For each AP its own row is printed first, then one row for each of its SSIDs, so
                // SSID rows come right after their AP.
                response.getInfos().getInfos().forEach(ap -> {

                    final ApInfoExt apInfo = ApService.createApRecord(ap);
                    csvStream.print(buildConvertedRow(converterMap, excludedFields, apInfo));

                    // A null SSID list is skipped, which leaves only the AP row.
                    if (ap.getSsids().getSSIDs() != null)
                    {
                        ap.getSsids().getSSIDs().forEach(ssid -> {
                            final ApInfoExt ssidInfo = ApService.createSSIDRecord(ap, ssid);
                            csvStream.print(buildConvertedRow(converterMap, excludedFields, ssidInfo));
                        });
                    }
                });

                // Progress counts AP records only, not SSID rows, against the response's total
                // count. With a total of 12, the fraction goes 5/12, then 10/12, then 12/12 = 1.0
                // over three pages.
                processedRowsCount += response.getInfos().getInfos().size();
                final float progressFraction = (float)processedRowsCount / (float) totalRowCount;

                LOG.debug("%s progress = %s/%s=%s", toString(), processedRowsCount, totalRowCount, progressFraction);

                setProgress(progressFraction);

                // A short page ends the export. With 12 APs, page three returns 2 < 5 and the loop
                // stops; with exactly 10, page three comes back empty and stops the loop without
                // printing a row.
                if (response.getInfos().getInfos().size() < pageSize)
                {
                    LOG.debug("%s EXPORT DONE. response.getInfos().getInfos() [%s] < pageSize [%s]", toString(), response.getInfos().getInfos().size(), pageSize);
                    break;
                }
                ++currentPageNumber;

                LOG.debug("%s Going to retrieve next page. Progress=%s", toString(), getProgress());
            }
        }
        catch (Exception exception)
        {
            // Every failure, including a non-zero response code, is logged and rethrown as an
            // CyberixException.
            LOG.error("%s Unable to perform ap list EXPORT : %s", toString(), exception);
            throw new CyberixException(exception);
        }
    }

	@Override
	public String getEntityName() {		
		return "apInfo";
	}

	/**
	 * The title message key shares the view.td_info prefix used by the column keys.
	 */
	@Override
	public String getEntityLangKey() {
		 return "view.td_info.title";
	}
}
