/*
 * Configures the scheduler dialog for the access point status report. It adds no fields or
 * parameters of its own and only reports AP_STATUS_REPORT as its task type.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import org.cyberix.softwlc.bruce.client.model.ScheduleRecord;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerCmd;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerTaskType;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskSchedulerItem;

/**
 * Конфигурация диалогового окна для генерации отчета по состояниям точек доступа.
 *
 */
public class ApStatusReportDialog extends SchedulerTaskDialog {

    public ApStatusReportDialog(SchedulerCmd cmd) {
        super(cmd);
    }

    @Override
    protected SchedulerTaskType getTaskType() {
        return SchedulerTaskType.AP_STATUS_REPORT;
    }

    /**
     * Left empty, so the task gets no report-specific parameters.
     */
    @Override
    protected void addExtraParams(TaskSchedulerItem taskSchedulerItem) {
        // nothing to add
    }

    @Override
    protected void fillExtraFields(ScheduleRecord schedulerRecord) {
        // nothing to fill
    }
}
