/*
 * Runs the tasks App schedules at start-up and checks what each leaves behind. scheduledTask waits
 * for the service and for the type's single task, and checks the cron expression Quartz stores for
 * its trigger. runNow then fires the task through Quartz, while runAction calls its action on this
 * thread. Rows go straight into the eventlog and reports tables through JdbcTemplate and accounts
 * through the NBI port; results are read back from the database, the outbox or the port, with
 * polling where the run ends later. Random logins keep each test's rows and mails apart from the
 * others.
 */
package org.cyberix.wifi.customer.scheduler.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The built-in tasks that App schedules at start-up, each in Quartz with its daily rule,
 * run against rows and accounts put in here, leaving their result.
 */
class BuiltInTasksTest extends AppTestBase {

    @Autowired
    JdbcTemplate jdbc;

    /** Event-log records older than the retention (2 weeks by default) go, newer ones stay. */
    @Test
    void eventLogCleanerRemovesRecordsOlderThanRetention() throws Exception {
        String login = "j17-" + UUID.randomUUID();
        // 15 days is past the two-week retention and 12 days is within it, so exactly one of the
        // two rows should remain.
        insertEvent(login, Instant.now().minus(Duration.ofDays(15)));
        insertEvent(login, Instant.now().minus(Duration.ofDays(12)));

        runNow(EventLogCleaner.class, "0 0 0 * * ?");

        // The run goes through Quartz, so the count is polled until it drops to one.
        waitFor(() -> countEvents(login) == 1);
        assertEquals(1, countEvents(login));
    }

    /** Stored reports older than the retention (72 hours) go with their filters and downloads. */
    @Test
    void exportsCleanerRemovesReportsOlderThanRetention() throws Exception {
        String user = "j17-" + UUID.randomUUID();
        // 73 and 71 hours lie on either side of the 72-hour retention.
        int old = insertReport(user, Instant.now().minus(Duration.ofHours(73)));
        int kept = insertReport(user, Instant.now().minus(Duration.ofHours(71)));

        runNow(ExportsStorageCleaner.class, "0 0 0 * * ?");

        waitFor(() -> reportRows(old) == 0);
        assertEquals(0, reportRows(old));
        // 3 is the kept report's own row plus its filter row and its download row.
        assertEquals(3, reportRows(kept));
    }

    /** Without a licence the program is in DEMO mode, and every superuser with an e-mail is told so. */
    @Test
    void licenceNoticeMailsAdminsInDemoMode() throws Exception {
        String email = "j17-" + UUID.randomUUID() + "@example.org";
        // The superuser has an e-mail address, which puts it among those the notice goes to.
        String login = createSystemUser("superusers", attr("Operator-Email", email));
        try {
            runAction(LicenceExpireNotifier.class, "0 0 1 * * ?");

            Outbox.Email mail = mailTo(email);
            assertTrue(mail.subject().contains("The licence has not verified"), mail.subject());
            assertTrue(mail.body().contains("DEMO mode"), mail.body());
        } finally {
            // The user is deleted even when no mail arrived.
            App.getInstance().getServiceNbiPort().deleteAuthUser(List.of(login));
        }
    }

    /** A system user whose account expires within the window gets a notice with the days left. */
    @Test
    void accountExpiryNoticeMailsTheUser() throws Exception {
        String email = "j17-" + UUID.randomUUID() + "@example.org";
        // Three days and ten minutes from now, as epoch seconds; the body is expected to say 3
        // days.
        long expires = Instant.now().plus(Duration.ofDays(3)).plusSeconds(600).getEpochSecond();
        String login = createSystemUser("superusers", attr("Operator-Email", email),
                attr("Cyberix-User-Expires", String.valueOf(expires)));
        try {
            runAction(AccountExpireNotifier.class, "0 0 1 * * ?");

            Outbox.Email mail = mailTo(email);
            assertEquals("Account " + login + " expires soon", mail.subject());
            assertTrue(mail.body().startsWith("The account " + login + " expires in 3 days"), mail.body());
        } finally {
            App.getInstance().getServiceNbiPort().deleteAuthUser(List.of(login));
        }
    }

    /** Password links older than their lifetime (minutes) are deleted, younger ones kept. */
    @Test
    void passwordLinksCleanerDeletesExpiredLinks() throws Exception {
        var port = App.getInstance().getServiceNbiPort();
        // The hash that identifies the link is its last path segment.
        String link = port.generateWiFiCabPasswordLink("secret", "http://localhost").getResponse();
        String hash = link.substring(link.lastIndexOf('/') + 1);

        runAction(PasswordLinksCleaner.class, "0 0 0 * * ?");
        // Code 0 means the link is still found after a run with the default lifetime.
        assertEquals(0, port.hasWiFiCabPasswordByLink(hash).getCode(), "a fresh link outlives 1440 minutes");

        var settings = App.getInstance().getSettings();
        String lifetime = settings.get("monitor.clearpasswordlinks.maxtime");
        // A lifetime of 0 minutes makes every link count as expired; the old value is put back in
        // finally.
        settings.set("monitor.clearpasswordlinks.maxtime", "0");
        try {
            // The short sleep makes the link's age greater than zero before the run.
            Thread.sleep(5);
            runAction(PasswordLinksCleaner.class, "0 0 0 * * ?");
        } finally {
            settings.set("monitor.clearpasswordlinks.maxtime", lifetime);
        }
        // A non-zero code means the link is no longer found.
        assertTrue(port.hasWiFiCabPasswordByLink(hash).getCode() != 0, "the link is gone");
    }

    /** The task of this built-in type, checked to be in Quartz with its daily cron rule. */
    private TaskInfo scheduledTask(Class<? extends TaskType<TaskData>> type, String cron) throws Exception {
        waitFor(() -> App.getInstance().getSchedulerService() != null);
        SchedulerService<TaskData> service = App.getInstance().getSchedulerService();
        // Each built-in type registers a single task under SINGLE_TASK_NAME, and the test waits
        // until it exists.
        waitFor(() -> service.getTaskType(type).getTask(TaskType.SINGLE_TASK_NAME) != null);
        TaskInfo task = service.getTaskType(type).getTask(TaskType.SINGLE_TASK_NAME);
        // Quartz keeps the trigger under the task id as its name and the type id as its group.
        assertEquals(cron, jdbc.queryForObject("SELECT CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS "
                + "WHERE TRIGGER_NAME = ? AND TRIGGER_GROUP = ?", String.class, task.getId(), task.getType().getId()));
        return task;
    }

    /** Runs now through Quartz, as the Scheduler tab's "run" does; the result is checked in the database. */
    private void runNow(Class<? extends TaskType<TaskData>> type, String cron) throws Exception {
        App.getInstance().getSchedulerService().executeImmediately(scheduledTask(type, cron));
    }

    /**
     * Runs the task's action on this thread: its result is kept in this JVM (notification gateway
     * and NBI stand-ins), while Quartz may hand a fired job to another program sharing the database.
     */
    private void runAction(Class<? extends TaskType<TaskData>> type, String cron) throws Exception {
        TaskInfo task = scheduledTask(type, cron);
        SchedulerService<TaskData> service = App.getInstance().getSchedulerService();
        // The action gets the task and its stored data, as a Quartz run would, but the test waits
        // for it to finish.
        service.getTaskType(type).getTaskAction().execute(task, service.getTaskData(task));
    }

    private static NbiAttr attr(String name, String value) {
        NbiAttr attr = new NbiAttr();
        attr.setName(name);
        attr.setOper("=");
        attr.setValue(value);
        return attr;
    }

    private static String createSystemUser(String role, NbiAttr... attrs) {
        String login = "j17-" + UUID.randomUUID();
        // The attributes are copied into a mutable list so the domain attribute can be added.
        List<NbiAttr> all = new java.util.ArrayList<>(List.of(attrs));
        all.add(attr("Cyberix-Domain", "root"));
        // Code 0 confirms the account was made.
        assertEquals(0, App.getInstance().getServiceNbiPort().createAuthUser(login, role, all).getCode());
        return login;
    }

    private static Outbox.Email mailTo(String address) throws InterruptedException {
        waitFor(() -> Outbox.get().emails().stream().anyMatch(m -> address.equals(m.address())));
        // After the wait, the first e-mail sent to the address is returned.
        return Outbox.get().emails().stream().filter(m -> address.equals(m.address())).findFirst().orElseThrow();
    }

    private void insertEvent(String login, Instant date) {
        jdbc.update("INSERT INTO eventlog (date, login, object, action, message) VALUES (?, ?, 'test', 'test', 'test')",
                Timestamp.from(date), login);
    }

    private int countEvents(String login) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM eventlog WHERE login = ?", Integer.class, login);
    }

    private int insertReport(String user, Instant created) {
        jdbc.update("INSERT INTO reports (username, entity, entity_lang_key, status, created_time) VALUES (?, 'e', 'k', 'FINISHED', ?)",
                user, Timestamp.from(created));
        // The new id is the largest id among this user's reports, which holds because each report
        // of a random user is inserted one at a time.
        int id = jdbc.queryForObject("SELECT MAX(id) FROM reports WHERE username = ?", Integer.class, user);
        jdbc.update("INSERT INTO reports_filter (report_id, filter_name, value, key_str) VALUES (?, 'f', 'v', 'k')", id);
        jdbc.update("INSERT INTO reports_download (report_id, username, eventTime) VALUES (?, ?, NOW())", id, user);
        return id;
    }

    private int reportRows(int id) {
        // The three counts are added up: 3 for a report with its filter and download, and 0 once
        // all have been removed.
        return jdbc.queryForObject("SELECT (SELECT COUNT(*) FROM reports WHERE id = ?) + (SELECT COUNT(*) FROM reports_filter "
                + "WHERE report_id = ?) + (SELECT COUNT(*) FROM reports_download WHERE report_id = ?)", Integer.class, id, id, id);
    }
}
