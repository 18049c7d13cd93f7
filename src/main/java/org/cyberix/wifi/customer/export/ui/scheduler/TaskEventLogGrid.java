/*
 * Shows the run history of one scheduled report as a Vaadin 7 grid, with one row per JobEvent.
 * Columns come from JobEventField, and each is keyed and captioned by its getLocaleMessage() text.
 * fillGrid appends rows and records each job's attachment file name in taskIdToFile. Clicking a
 * download cell reads the hidden job id, looks up that name, logs the download with reportName and
 * domain, and passes the name to FileTools.uploadFile, so set both before the grid is used.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import com.vaadin.server.FontAwesome;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.HtmlRenderer;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cyberix.softwlc.jobs.client.model.JobEvent;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.ReportsSchedulerLogger;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.FileTools;

public class TaskEventLogGrid extends Grid {
    private final ReportsSchedulerLogger reportsLogger = ReportsSchedulerLogger.getInstance();

    /**
     * Maps a job id to its attachment file name, or to the empty string when the job returned
     * none. Only fillGrid fills it, and nothing clears it.
     */
    private final Map<String, String> taskIdToFile = new ConcurrentHashMap<>();
    private String reportName;
    private String domain;

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public TaskEventLogGrid() {
        setSizeFull();
        setSelectionMode(Grid.SelectionMode.NONE);
        addStyleName("eventlog-table");

        for (JobEventField field : JobEventField.values()) {
            try {
                // The property id and caption share one text, which later code uses to find
                // columns and row values. If the renderer's no-arg constructor throws, the column
                // already exists with default settings and the error is only logged.
                addColumn(field.getLocaleMessage(),
                        field.getClasse())
                        .setRenderer((Renderer) field.getRenderer().newInstance())
                        .setHeaderCaption(field.getLocaleMessage())
                        .setEditable(field.isEditable())
                        .setHidable(field.isHidden());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create task event log grid", ie);
            }
        }

        getColumn(JobEventField.jobId.getLocaleMessage()).setHidden(true);

        // The download cell holds icon markup plus text, so it needs HtmlRenderer in place of the
        // field's own renderer.
        getColumn(JobEventField.downloadReport.getLocaleMessage()).setRenderer(new HtmlRenderer()).setWidth(170);

        // Status cells get "success" or "failed" when their text contains the COMPLETED or FAILED
        // label. Download cells get "download" when they contain the AVAILABLE label and "failed"
        // otherwise. Other cells get no style.
        setCellStyleGenerator((Serializable & Grid.CellStyleGenerator) cellReference -> {
            String result = null;

            if (JobEventField.status.getLocaleMessage().equals(cellReference.getPropertyId())) {
                Object value = cellReference.getValue();

                if (value.toString().contains(TasksSchedulerGrid.JobStatus.COMPLETED.getLocaleMessage())) {
                    result = "success";
                } else if (value.toString().contains(TasksSchedulerGrid.JobStatus.FAILED.getLocaleMessage())) {
                    result = "failed";
                }
            }

            if (JobEventField.downloadReport.getLocaleMessage().equals(cellReference.getPropertyId())) {
                Object value = cellReference.getValue();

                if (value.toString().contains(TasksSchedulerGrid.ReportStatus.AVAILABLE.getLocaleMessage())) {
                    result = "download";
                } else {
                    result = "failed";
                }
            }

            return result;
        });

        addItemClickListener((Serializable & ItemClickEvent.ItemClickListener) event -> {

            // Only download cells react. The cell's availability text is not consulted here, so
            // for a job without an attachment, fileName is the empty string that fillGrid stored.
            if (JobEventField.downloadReport.getLocaleMessage().equals(event.getPropertyId())) {
                Item item = event.getItem();
                if (item != null && item.getItemProperty(JobEventField.jobId.getLocaleMessage()) != null) {
                    String jobId = (String) item.getItemProperty(JobEventField.jobId.getLocaleMessage()).getValue();
                    String fileName = taskIdToFile.get(jobId);

                    // With file r.csv and report Weekly, the message begins "attachment_filename =
                    // r.csv, name = Weekly, domain = " followed by the reverseDomain result.
                    String logMessage = "%s = %s, %s = %s, %s = %s".formatted("attachment_filename", fileName, "name", reportName, "domain", DomainTools.reverseDomain(domain));
                    reportsLogger.log(reportName, "", Action.DOWNLOAD_REPORT, logMessage);
                    FileTools.uploadFile(fileName);
                }
            }
        });
    }

    /**
     * Rows are appended, so calling this again without clearing adds duplicates. The addRow values
     * are positional and must follow the order in which the constructor added the JobEventField
     * columns.
     */
    public void fillGrid(List<JobEvent> jobEvents) {
        Log.L.debug("fill Grid: " + jobEvents);
        for (JobEvent job : jobEvents) {
            String status = TasksSchedulerGrid.JobStatus.getLocaleMessage(job.getStatus().toString());
            // The execution time is shown in the current user's time zone. The download cell shows
            // the icon and the AVAILABLE label only for a non-empty attachment_filename in the
            // result map; otherwise it shows NOT_AVAILABLE.
            addRow(
                    job.getJobId(),
                    Convert.getTableDateTimeWithTimeZone(
                            new Date(job.getExecutionDate().toInstant().toEpochMilli()),
                            Tools.getTimeZoneFromCurrentUser()
                    ),
                    status,
                    job.getResult() != null
                            && job.getResult().get("attachment_filename") != null
                            && !job.getResult().get("attachment_filename").toString().isEmpty()
                            ? FontAwesome.DOWNLOAD.getHtml() + "  " + TasksSchedulerGrid.ReportStatus.AVAILABLE.getLocaleMessage()
                            : TasksSchedulerGrid.ReportStatus.NOT_AVAILABLE.getLocaleMessage(),
                    job.getFailureReason()
            );
            // Stores the name even when it is empty, so a job whose attachment_filename is "" maps
            // to "", just like a job with no result.
            taskIdToFile.put(job.getJobId(),
                    job.getResult() != null && job.getResult().get("attachment_filename") != null
                            ? job.getResult().get("attachment_filename").toString() : "");
        }
    }
}
