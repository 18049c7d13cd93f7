/*
 * Writes PCRF scenarios as CSV for an export job. export picks its source from the filter params,
 * prints one localized header, then one row per scenario through the converter map, leaving out
 * the excluded fields, and finally marks progress complete.
 */
package org.cyberix.wifi.customer.samples.bras;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.samples.pcrf.PCRFScenarioCache;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.DataUserService;

public class ScenarioExportWorker extends NbiExportWorker<ScenarioFilterParams> {

    public ScenarioExportWorker(final ScenarioFilterParams params, Set<String> excludedFields) {
        super(params, excludedFields);
    }

    /**
     * Insertion order fixes the CSV column order, pcrfname then domain; export passes the
     * "PCRFScenarioField." prefix and ".label" suffix with these keys for the header.
     */
    private static Map<String, ExportWorker.Converter<Scenario>> converterMap = new LinkedHashMap<String, ExportWorker.Converter<Scenario>>() {
        {
            put("pcrfname", Scenario::getName);
            put("domain", Scenario::getDomain);

        }
    };

    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {

        List<Scenario> scenarios;
        // Only a null name reads the domain's list from the cache; any other value, an empty
        // string included, goes to the service query.
        if(params.getName() == null){
            scenarios = PCRFScenarioCache.getScenariosList(params.getDomain());
        }else{
            scenarios = DataUserService.get().pcrfScriptsList(params.getName(),params.getDomain());
        }

        csvStream.print(buildLocalizedHeader(converterMap, this.excludedFields, "PCRFScenarioField.", ".label"));

        scenarios.forEach(
                s -> csvStream.print(buildConvertedRow(converterMap, this.excludedFields, s)));

        // Progress is set once, after the last row, since all rows are written in a single pass.
        this.setProgress(1);
    }

    @Override
    public String getEntityName() {
        return "PCRF_scenarios";
    }

    @Override
    public String getEntityLangKey() {
        return "TabManId.scenario.label";
    }
}
