/*
 * Calls the shutdown listener directly with a close event for the running context, then checks
 * that it shut the Quartz scheduler down and wrote exactly one server-stop row to the event log.
 * The context itself is never closed. The scheduler is started again in finally because the
 * program instance is shared with the other tests.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.ui.lang.Msg;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * On shutdown the scheduler stops and the journal gets "server stop". The shared program is
 * given its scheduler back afterwards.
 */
class SpringApplicationClosedListenerTest extends AppTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ApplicationContext context;

    /**
     * Counts the system user's stop entries by their localized message text, so the test compares
     * a count before and after rather than relying on an empty table.
     */
    private int stops() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM eventlog WHERE login = ? AND message = ?", Integer.class,
                "<System>", Msg.getMessage("event.serverStop", true));
    }

    @Test
    void shutdownStopsTheSchedulerAndJournalsTheStop() throws Exception {
        Scheduler quartz = ServiceCommandServletTest.runningQuartz();
        int stops = stops();
        new SpringApplicationClosedListener().onApplicationEvent(new ContextClosedEvent(context));
        try {
            assertTrue(quartz.isShutdown());
            // Exactly one more row: the listener journals the stop once per event.
            assertEquals(stops + 1, stops());
        } finally {
            App.getInstance().getSchedulerService().start();
        }
    }
}
