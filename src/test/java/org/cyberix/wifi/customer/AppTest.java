/*
 * Uses the shared started application and reads its state through the App singleton. It then lists
 * the scheduler's tasks and queries the eventlog table directly with JdbcTemplate for the startup
 * entry.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.tasks.EventLogCleaner;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program starts in DEMO mode (five seats, no licence file), with system.xml and the
 * settings loaded, its built-in scheduler tasks and the "server start" journal entry.
 */
class AppTest extends AppTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void startsInDemoModeWithSettingsTasksAndJournal() throws Exception {
        App app = App.getInstance();
        // A size of 5 is what the application reports when no licence file is present.
        assertEquals(5, app.getSize());
        assertEquals("DEMO", app.getPassport().getUserName());
        assertEquals("en_US", app.getSettings().get("language"));
        assertEquals("softwlc_service", app.getSystemConfig().get("nbi.serviceLogin.user"));
        // Uses the helper from ServiceCommandServletTest before the scheduler's task list is read.
        ServiceCommandServletTest.runningQuartz();
        // getType yields a task object here, so the check is by instance and not by class
        // equality.
        assertTrue(app.getSchedulerService().refreshCacheAndGetAllTasks().stream().map(TaskInfo::getType)
                .anyMatch(EventLogCleaner.class::isInstance));
        // The window is the JVM's uptime in whole seconds plus 5 s of slack, so only entries
        // written since this JVM started are counted. For example, an uptime of 42 700 ms gives 42
        // + 5 = 47 seconds.
        long uptime = ManagementFactory.getRuntimeMXBean().getUptime() / 1000 + 5;
        Integer starts = jdbc.queryForObject("SELECT COUNT(*) FROM eventlog WHERE login = ? AND message = ?"
                + " AND date >= NOW() - INTERVAL ? SECOND", Integer.class, "<System>", Msg.getMessage("event.serverStart", true), uptime);
        // The test uses at least one rather than exactly one, since earlier runs against the same
        // database may leave older entries.
        assertTrue(starts >= 1);
    }
}
