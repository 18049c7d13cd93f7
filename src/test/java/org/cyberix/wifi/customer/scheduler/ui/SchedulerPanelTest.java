/*
 * Exercises the scheduler panel and task edit dialog as admin, checking results directly in the
 * database through the autowired JdbcTemplate: the tasks table for enabled and lastExecuted, and
 * the Quartz QRTZ_CRON_TRIGGERS table for the cron expression stored under the task id. openPanel
 * signs in and waits until App has a scheduler service before building and reloading the panel.
 * select picks a row by task-type id, and the panel's buttons then act on that row. Tests that
 * change a schedule restore or remove it in a finally block so later tests see the defaults.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.tasks.EventLogCleaner;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.ui.Button;

/**
 * The Scheduler tab lists the program's tasks, switches one off and on, runs it now and
 * changes its rule; its Export button queues the task list as a CSV report.
 */
class SchedulerPanelTest extends AppTestBase {

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void listsDisablesEnablesRunsAndEditsATask() throws Exception {
        SchedulerPanel panel = openPanel();
        // At least five rows must be listed.
        assertTrue(rows(panel).size() >= 5, "the built-in tasks are listed");

        // The start button toggles the task: the first click disables it, the second enables it
        // again, with the row reselected before each click.
        select(panel, "event_log_cleaner");
        Button start = byId(panel, Button.class, DomId.BUTTON_JOB_START.getId());
        start.click();
        assertFalse(enabled());
        select(panel, "event_log_cleaner");
        start.click();
        assertTrue(enabled());

        // One second before now leaves a margin for the comparison with the stored lastExecuted.
        Timestamp before = new Timestamp(System.currentTimeMillis() - 1000);
        select(panel, "event_log_cleaner");
        byId(panel, Button.class, DomId.BUTTON_JOB_IMMEDIATELY_START.getId()).click();
        // The run may finish later, so the test polls until lastExecuted moves past the mark.
        waitFor(() -> lastExecutedAfter(before));
        assertTrue(lastExecutedAfter(before), "run now executed the task");

        try {
            editRule(panel, SimpleTaskRule.makeEveryDay(3, 15));
            // makeEveryDay(3, 15) gives seconds 0, minute 15, hour 3, i.e. "0 15 3 * * ?".
            assertEquals("0 15 3 * * ?", quartzCron());
        } finally {
            editRule(panel, EventLogCleaner.DEFAULT_RULE);
        }
        // The default rule is stored as midnight every day.
        assertEquals("0 0 0 * * ?", quartzCron());
    }

    @Test
    void anEditedTaskKeepsItsNameDomainAndData() throws Exception {
        openPanel();
        SchedulerService<TaskData> scheduler = App.getInstance().getSchedulerService();
        EventLogCleaner type = scheduler.getTaskType(EventLogCleaner.class);
        TaskData data = new TaskData();
        data.putParam("note", "j15");
        String name = "j15-" + System.nanoTime();
        // A separate task with its own name, domain root and a note parameter, so the shared
        // cleaner task stays unchanged.
        TaskInfo task = scheduler.scheduleTask(type, name, SimpleTaskRule.makeEveryDay(4, 20), "root", false, data);
        try {
            TaskEditDialog dialog = new TaskEditDialog(new TaskInfoDescription(task, ""));
            dialog.setObject(new TaskInfoDescription(task, ""));
            dialog.show();
            dialog.keyChangeSchedule.setValue(SimpleTaskRule.makeEveryDay(3, 15));
            dialog.getOkButton().click();

            // The task is found again by name after saving, and its cron, domain and data are all
            // checked.
            TaskInfo edited = scheduler.searchTaskByName(type, name);
            assertEquals("0 15 3 * * ?", quartzCron(edited.getId()));
            assertEquals("root", edited.getDomain());
            assertEquals("j15", scheduler.getTaskData(edited).getString("note"));
        } finally {
            // Removing the task in finally keeps it from outliving a failed assertion.
            scheduler.removeTask(type, name);
        }
    }

    @Test
    void exportsTheTaskList() throws Exception {
        SchedulerPanel panel = openPanel();
        // Element 0 of the export result is its status and element 1 the CSV text.
        String[] export = export(find(panel, Button.class, b -> "Export".equals(b.getCaption())), "SchedulerName");
        assertEquals("finished", export[0]);
        assertTrue(export[1].contains("Event log cleaning;Deletes event log records older than 2 weeks;"), export[1]);
        assertTrue(export[1].contains("Licence expiry notice;"), export[1]);
    }

    private static SchedulerPanel openPanel() throws Exception {
        signIn("admin", "admin");
        waitFor(() -> App.getInstance().getSchedulerService() != null);
        SchedulerPanel panel = new SchedulerPanel();
        panel.reload();
        return panel;
    }

    private static List<TaskInfoDescription> rows(SchedulerPanel panel) {
        return panel.getGrid().getContainerDataSource().getItemIds().stream().map(TaskInfoDescription.class::cast).toList();
    }

    private static void select(SchedulerPanel panel, String type) {
        // The selection is cleared first so only the wanted row ends up selected.
        panel.getGrid().deselectAll();
        // Throws NoSuchElementException if no row has that task-type id.
        panel.getGrid().select(rows(panel).stream().filter(r -> r.getType().getId().equals(type)).findFirst().orElseThrow());
    }

    private static void editRule(SchedulerPanel panel, org.cyberix.wifi.customer.scheduler.TaskRule rule) {
        select(panel, "event_log_cleaner");
        byId(panel, Button.class, DomId.BUTTON_JOB_EDIT.getId()).click();
        TaskEditDialog dialog = window(TaskEditDialog.class);
        dialog.keyChangeSchedule.setValue(rule);
        dialog.getOkButton().click();
    }

    private String taskId() {
        // The id of the single task of the event log cleaner type; the SQL helpers below look rows
        // up by it.
        return App.getInstance().getSchedulerService().getTaskType(EventLogCleaner.class).getTask(TaskType.SINGLE_TASK_NAME).getId();
    }

    private boolean enabled() {
        return jdbc.queryForObject("SELECT enabled FROM tasks WHERE id = ?", Boolean.class, taskId());
    }

    private boolean lastExecutedAfter(Timestamp time) {
        Timestamp last = jdbc.queryForObject("SELECT lastExecuted FROM tasks WHERE id = ?", Timestamp.class, taskId());
        // A task that has never run has a null lastExecuted, which counts as not after.
        return last != null && last.after(time);
    }

    private String quartzCron() {
        return quartzCron(taskId());
    }

    private String quartzCron(String id) {
        // Quartz stores the trigger under a name equal to the task id.
        return jdbc.queryForObject("SELECT CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = ?", String.class, id);
    }
}
