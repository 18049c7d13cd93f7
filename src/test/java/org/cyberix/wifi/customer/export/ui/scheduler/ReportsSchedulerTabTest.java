/*
 * Drives the reports scheduler tab as a user would, through its buttons, dialogs and grid cells,
 * against a JobsStandInServer started once for the class on a free port. The helpers chain
 * together: the first test and scheduleRunAndDownload open the type choice, fill the task dialog
 * through fillAndSave, then find rows by name with row and read cells with value, which renders
 * each cell through its column converter. Every task name carries a random UUID so runs never
 * clash. The cron test skips the UI and calls BruceDataService directly, waiting for a timed run.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.cyberix.softwlc.jobs.standin.JobsStandInServer;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerEventLogDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerTaskDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.dialog.SchedulerTaskTypeChoiceDialog;
import org.cyberix.wifi.customer.samples.accesslist.edit.IFilterGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.jobs.JobsDataService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

/**
 * The Reports scheduler tab schedules a report in the report scheduler, copies it,
 * runs it now, shows its run history and failed-run count, downloads its result from the job
 * executor and deletes the tasks.
 */
class ReportsSchedulerTabTest extends AppTestBase {

    /**
     * Port chosen in startJobsServer; static because the class-level hooks and all tests share one
     * server.
     */
    private static int jobsPort;

    /** The job executor's file server, in this JVM on a free port, with jobs.service.port pointing at it. */
    @BeforeAll
    static void startJobsServer(@org.junit.jupiter.api.io.TempDir Path config) throws Exception {
        // Port 0 lets the OS pick a free port; the socket is closed at once so the server can bind
        // that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            jobsPort = socket.getLocalPort();
        }
        JobsStandInServer.main(new String[] {String.valueOf(jobsPort)});
        // Writes a properties XML file, under the file name SystemConfig expects, into the temp
        // directory, with the jobs host and the chosen port filled in by formatted.
        Files.writeString(config.resolve(SystemConfig.CONFIG_FILE_NAME), """
                <?xml version="1.0" encoding="UTF-8"?>
                <!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
                <properties><entry key="jobs.service.host">127.0.0.1</entry><entry key="jobs.service.port">%d</entry></properties>
                """.formatted(jobsPort));
        // Points JobsDataService at the server by loading that file as its own SystemConfig; this
        // must come after the file is written.
        JobsDataService.initURLParams(new SystemConfig(config.toFile()));
    }

    @AfterAll
    static void restoreJobsSettings() {
        // Re-reads the jobs settings from the application's own config, so later test classes use
        // the configured jobs service again.
        JobsDataService.initURLParams(App.getInstance().getSystemConfig());
    }

    @Test
    void schedulesCopiesRunsShowsHistoryDownloadsAndDeletes() throws Exception {
        signIn("admin", "admin");
        ReportsSchedulerTab tab = new ReportsSchedulerTab(TabManId.reportsScheduler);
        tab.reload();
        // The UUID keeps the name unique, so row() finds only this run's task and the final delete
        // check cannot match tasks of other runs.
        String name = "j17-ap-" + UUID.randomUUID();

        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_START.getId()).click();
        SchedulerTaskTypeChoiceDialog choice = window(SchedulerTaskTypeChoiceDialog.class);
        find(choice, ComboBox.class).select(SchedulerTaskType.AP_STATUS_REPORT.getName());
        choice.getOkButton().click();
        fillAndSave(window(SchedulerTaskDialog.class), name);

        Object original = row(tab, name);
        assertEquals(SchedulerTaskType.AP_STATUS_REPORT.getName(), value(tab, original, "type"));
        assertEquals("root", value(tab, original, "domain"));
        // "Every day at 03:15" is 18 characters, so substring(0, 18) keeps just the rule that
        // fillAndSave sets (makeEveryDay(3, 15)) and ignores anything the column appends.
        assertEquals("Every day at 03:15", value(tab, original, "scheduleByCron").toString().substring(0, 18));
        // export gives the status first and the file content second; fields are semicolon
        // separated, so the name and format are matched as whole fields between separators.
        String csv = export(byId(tab, Button.class, DomId.BUTTON_EXPORT.getId()), tab.getName())[1];
        assertTrue(csv.lines().anyMatch(l -> l.contains(name + ";") && l.contains(";" + value(tab, original, "format") + ";")), csv);

        // Copy acts on the grid selection, so the original is selected before the button is
        // clicked.
        grid(tab).select(original);
        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_COPY.getId()).click();
        fillAndSave(window(SchedulerTaskDialog.class), name + "-copy");
        Object copy = row(tab, name + "-copy");
        assertEquals("root", value(tab, copy, "domain"));
        // The copy keeps the original's rule, so both cells render to the same text.
        assertEquals(value(tab, row(tab, name), "scheduleByCron"), value(tab, copy, "scheduleByCron"));

        grid(tab).select(copy);
        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_EXECUTE.getId()).click();
        confirm();
        // Looked up again by name after the run, so the status is read from the grid's current
        // items.
        copy = row(tab, name + "-copy");
        assertTrue(value(tab, copy, "status").toString().startsWith("COMPLETED"), value(tab, copy, "status").toString());
        List<SummaryPanel> counts = components(tab).filter(SummaryPanel.class::isInstance).map(SummaryPanel.class::cast).toList();
        // The tab's second SummaryPanel holds the failed-run count, which must be "0" after one
        // successful run.
        assertEquals("0", counts.get(1).getValueLabel().getValue(), "no failed runs");

        // Clicking the status cell opens the run history, where exactly one entry stands for the
        // single run just made.
        click(tab, copy, "status");
        SchedulerEventLogDialog history = window(SchedulerEventLogDialog.class);
        assertEquals(1, find(history, TaskEventLogGrid.class).getContainerDataSource().size());
        history.close();

        // The task id, rendered as text, keys the map from task to result file; the name is read
        // before the click that downloads it.
        String file = TasksSchedulerGrid.getTaskIdToFile().get(value(tab, copy, "id").toString());
        click(tab, copy, "downloadReport");
        // The download lands under /tmp as "tmp_" plus that file name; its content lists the
        // task's settings as key;value lines.
        String downloaded = Files.readString(new File("/tmp/tmp_" + file).toPath());
        assertTrue(downloaded.contains("name;" + name + "-copy"), downloaded);
        assertTrue(downloaded.contains("type;AP_STATUS_REPORT"), downloaded);

        // deselectAll first, so only these two tasks are selected and one delete removes both.
        grid(tab).deselectAll();
        grid(tab).select(row(tab, name));
        grid(tab).select(row(tab, name + "-copy"));
        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_DELETE.getId()).click();
        confirm();
        // startsWith(name) covers both the original and its "-copy", so neither may remain.
        assertTrue(rows(tab).stream().noneMatch(r -> value(tab, r, "name").toString().startsWith(name)));
    }

    /** An all-sessions report is scheduled with its SSID type and period, and run with them. */
    @Test
    void schedulesAnAllSessionsReport() throws Exception {
        // No extra fields are filled, so the dialog's defaults decide the SSID type (any value
        // passes) and the weekly period.
        String file = scheduleRunAndDownload(SchedulerTaskType.ALL_SESSIONS_REPORT, dialog -> { });
        assertTrue(file.contains("type;ALL_SESSIONS_REPORT"), file);
        assertTrue(file.contains("reportFormat;CSV"), file);
        assertTrue(file.contains("ssidType;"), file);
        assertTrue(file.contains("period;WEEK"), file);
    }

    /** A full report is scheduled with the sections chosen, its language and period. */
    @Test
    void schedulesAFullReportWithChosenSections() throws Exception {
        // Ticks every enabled check box without a caption, which the report's section choices are
        // taken to be; captioned boxes are left alone.
        String file = scheduleRunAndDownload(SchedulerTaskType.FULL_REPORT, dialog -> components(dialog)
                .filter(c -> c instanceof com.vaadin.ui.CheckBox box && box.getCaption() == null && box.isEnabled())
                .forEach(c -> ((com.vaadin.ui.CheckBox) c).setValue(true)));
        assertTrue(file.contains("type;FULL_REPORT"), file);
        assertTrue(file.contains("DOMAIN_STAT_TABLE;true"), file);
        assertTrue(file.contains("WIFI_SUMMARY_INFO_TABLE;true"), file);
        assertTrue(file.contains("language;en_US"), file);
        assertTrue(file.contains("period;WEEK"), file);
    }

    /** Schedules a report of this type through the tab's dialogs, runs it and gives its downloaded result. */
    private static String scheduleRunAndDownload(SchedulerTaskType type, java.util.function.Consumer<SchedulerTaskDialog> fill)
            throws Exception {
        signIn("admin", "admin");
        ReportsSchedulerTab tab = new ReportsSchedulerTab(TabManId.reportsScheduler);
        tab.reload();
        String name = "j17-" + type + "-" + UUID.randomUUID();
        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_START.getId()).click();
        SchedulerTaskTypeChoiceDialog choice = window(SchedulerTaskTypeChoiceDialog.class);
        find(choice, ComboBox.class).select(type.getName());
        choice.getOkButton().click();
        SchedulerTaskDialog dialog = window(SchedulerTaskDialog.class);
        // fill runs after the type is chosen and before fillAndSave, so type-specific fields are
        // set before the common fields and the save.
        fill.accept(dialog);
        fillAndSave(dialog, name);

        grid(tab).select(row(tab, name));
        byId(tab, Button.class, DomId.BUTTON_SCHEDULER_EXECUTE.getId()).click();
        confirm();
        Object row = row(tab, name);
        String file = TasksSchedulerGrid.getTaskIdToFile().get(value(tab, row, "id").toString());
        click(tab, row, "downloadReport");
        // Same /tmp naming of the downloaded result as in the first test.
        return Files.readString(new File("/tmp/tmp_" + file).toPath());
    }

    /** A scheduled report runs when its cron comes due; an "execute once" report only the first time. */
    @Test
    void aScheduledReportRunsOnItsCron() throws Exception {
        signIn("admin", "admin");
        String name = "j17-cron-" + UUID.randomUUID();
        TaskSchedulerItem item = new TaskSchedulerItem();
        item.setName(name);
        item.setType(SchedulerTaskType.AP_STATUS_REPORT.name());
        // In the six-field Quartz form this cron fires every second, so the task comes due almost
        // at once.
        item.setScheduleByCron("* * * * * ?");
        // With executeOnce the task must run only at its first due time, which the job count below
        // checks.
        item.setExecuteOnce(true);
        item.setDomain("root");
        BruceDataService bruce = BruceDataService.getInstance();
        bruce.createTask(item);
        // Filters the first page of root's tasks, ten rows, by report name; the unique name leaves
        // this task as record 0.
        String id = bruce.getScheduledTasksItemsByDomain("root", "0", "10", null, null, "reportName", name)
                .unwrap().getRecords().get(0).getId();

        // Blocks until a first job shows up among this task's last five jobs.
        waitFor(() -> !bruce.getLastJobsBySchedulerId(id, 5).unwrap().isEmpty());
        // 2.5 seconds span at least two more every-second firings, so a task that ran again would
        // show more than one job.
        Thread.sleep(2500);
        assertEquals(1, bruce.getLastJobsBySchedulerId(id, 5).unwrap().size());
        bruce.removeTask(List.of(id));
    }

    /** Fills the dialog's name, domain, rule and e-mail and saves it. */
    private static void fillAndSave(SchedulerTaskDialog dialog, String name) throws Exception {
        // The name field is found by its localized caption, since the dialog holds more than one
        // TextField.
        find(dialog, TextField.class, f -> Msg.getMessage("reportsScheduler.column.name").equals(f.getCaption())).setValue(name);
        find(dialog, DomainWidget.class).setValueAsSingleString("root");
        find(dialog, org.cyberix.wifi.customer.scheduler.ui.TaskRuleField.class)
                .setValue(org.cyberix.wifi.customer.scheduler.SimpleTaskRule.makeEveryDay(3, 15));
        IFilterGrid emails = find(dialog, IFilterGrid.class);
        // A copy's dialog may already list an address; adding only to an empty list leaves such a
        // list as it is.
        if (emails.getUrls().isEmpty()) {
            emails.addNewItem("j17-reports@example.org");
        }
        // The row() lookups that follow rely on the saved task showing up in the tab's grid.
        dialog.getOkButton().click();
    }

    private static TasksSchedulerGrid grid(ReportsSchedulerTab tab) {
        return find(tab, TasksSchedulerGrid.class);
    }

    private static List<?> rows(ReportsSchedulerTab tab) {
        var container = grid(tab).getContainerDataSource();
        // The container is indexed, so fetching ids from 0 to its size returns every row, not one
        // page.
        return container.getItemIds(0, container.size());
    }

    private static Object row(ReportsSchedulerTab tab, String name) {
        // Matches on the rendered name and fails with the missing name instead of returning null.
        return rows(tab).stream().filter(r -> name.equals(value(tab, r, "name"))).findFirst()
                .orElseThrow(() -> new AssertionError("no task " + name));
    }

    private static Object value(ReportsSchedulerTab tab, Object row, String column) {
        Item item = grid(tab).getContainerDataSource().getItem(row);
        Object value = item.getItemProperty(column).getValue();
        // With a converter the cell is converted to String with no locale, giving the text the
        // grid shows; without one the raw property value is returned.
        com.vaadin.v7.data.util.converter.Converter converter = grid(tab).getColumn(column).getConverter();
        return converter == null ? value : converter.convertToPresentation(value, String.class, null);
    }

    /** A click on a cell, as the browser reports it. */
    private static void click(ReportsSchedulerTab tab, Object row, String column) {
        TasksSchedulerGrid grid = grid(tab);
        // No mouse details are passed; every listener registered for item clicks is then called
        // directly with the event.
        ItemClickEvent event = new ItemClickEvent(grid, grid.getContainerDataSource().getItem(row), row, column, null);
        grid.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(event));
    }
}
