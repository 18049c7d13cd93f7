/*
 * Base for workers that read their data from the RADIUS NBI port. Reporting the nbi type makes
 * ExportQueue pass that port as the resource and keeps the duplicate check active.
 */
package org.cyberix.wifi.customer.export;

import java.util.Set;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;

public abstract class NbiExportWorker<ExportParamsImpl extends FilterParams> extends
        ExportWorker<RadiusNbiServicePortType, ExportParamsImpl> {

    public NbiExportWorker(ExportParamsImpl params, Set<String> excludedFields) {
        super(params, excludedFields);
    }

    @Override
    public ExportWorker.ResourceType getResourseType() {
        return ExportWorker.ResourceType.nbi;
    }
}
