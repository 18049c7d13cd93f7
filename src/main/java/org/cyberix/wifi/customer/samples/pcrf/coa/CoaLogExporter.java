/*
 * Exports the CoA log to CSV for the export framework. getExportWorker reads the current filter
 * and hidden columns from the suppliers and passes them to a new worker. The worker's export
 * writes a header of visible column names. It then pulls the log from the PCRF RadiusApi page by
 * page, writing one CSV row per entry, until a short page arrives or the export is cancelled.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import com.vaadin.v7.ui.renderers.Renderer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.cyberix.softwlc.pcrf.client.api.RadiusApi;
import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.client.model.CoALogReply;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.samples.pcrf.PcrfNbiPort;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class CoaLogExporter implements ExportsAllData<CoaLogExporter.CoaLogExportWorker> {

    private final Supplier<CoaFilter> filterSupllier;
    private final Supplier<Set<String>> hiddenColumnsSupplier;

    public CoaLogExporter(Supplier<CoaFilter> filterSupplier, Supplier<Set<String>> hiddenColumnsSupplier) {
        this.filterSupllier = filterSupplier;
        this.hiddenColumnsSupplier = hiddenColumnsSupplier;
    }

    @Override
    public CoaLogExportWorker getExportWorker() {
        return new CoaLogExportWorker(filterSupllier.get(), hiddenColumnsSupplier.get());
    }

    public static class CoaLogExportWorker extends ExportWorker<Void, CoaFilter> {

        public CoaLogExportWorker(CoaFilter params, Set<String> excludedFields) {
            super(params, excludedFields);
        }

        @Override
        public void export(Void aVoid, PrintStream csvStream) throws CyberixException {
            try {
                RadiusApi radiusApi = PcrfNbiPort.get().getRadiusApi();
                int pageSize = 100;
                int pageNumber = 1;
                int processedRowsCount = 0;

                // A LinkedHashMap keeps CoaLogField declaration order, so header and data columns
                // line up. The renderer values are created by reflection through a no-argument
                // constructor, but only the keys are used below.
                Map<CoaLogField, Renderer> renderers = new LinkedHashMap<>();

                for (CoaLogField field : CoaLogField.values()) {
                    if (excludedFields.contains(field.name())) {
                        continue;
                    }
                    renderers.put(field, (Renderer) field.getRenderer().getDeclaredConstructor().newInstance());
                }
                csvStream.print(toCSVRow(renderers.keySet().stream().map(CoaLogField::getName).toArray(String[]::new)));
                // Cancellation is checked only between pages, so a page already requested is
                // written out in full.
                while (!isCanceled()) {
                    // pageNumber starts at 1, so the first branch applies: page 1 gives offset 0
                    // and page 3 gives offset 200.
                    int offSet = pageNumber > 0 ? pageSize * (pageNumber - 1) : pageSize * pageNumber;
                    CoALogReply reply = radiusApi.getCoaLog(params.getNasIP(), params.getSubCommand(), params.getQueueDate(), params.getQueueFinishDate(), pageSize, offSet, null);
                    List<CoALog> data = reply.getData();

                    // Cell text comes from each field's DTO getter, not from the renderer
                    // instances.
                    data.forEach(coALog -> {
                        List<String> converted = new ArrayList<>();
                        for (CoaLogField field : renderers.keySet()) {
                            String value = field.getDtoGetter().apply(coALog);
                            converted.add(value);
                        }
                        csvStream.print(toCSVRow(converted.toArray(new String[0])));
                    });

                    processedRowsCount += data.size();
                    // Progress is rows written plus one, divided by the server total: 150 rows out
                    // of 1000 gives 0.151.
                    setProgress((float) (processedRowsCount + 1) / reply.getTotal().longValue());
                    // A page shorter than 100 rows ends the export. When the total is an exact
                    // multiple of 100, the loop needs one more request that returns fewer rows.
                    if (data.size() < pageSize) {
                        LOG.debug("Export done");
                        break;
                    } else {
                        pageNumber++;
                        LOG.debug("Going to retrieve next page");

                    }

                }
            } catch (Exception e) {
                // Any failure, including a missing NBI port, a reflection error or an API error,
                // is rethrown wrapped in CyberixException.
                throw new CyberixException(e);
            }
        }

        @Override
        public String getEntityName() {
            return TabManId.pcrfCoaLog.name();
        }

        @Override
        public String getEntityLangKey() {
            return TabManId.pcrfCoaLog.getLabel();
        }

        @Override
        public ResourceType getResourseType() {
            return ResourceType.undefined;
        }
    }
}
