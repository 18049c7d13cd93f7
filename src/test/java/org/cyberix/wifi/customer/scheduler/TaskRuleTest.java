/*
 * Checks SimpleTaskRule and TaskRule against fixed cron strings and TaskInterval descriptions, and
 * the round trip through the encoded form the tasks table stores. Bad rules must fail with
 * ParseException. A row put straight into the tasks table with a bad rule must be skipped when the
 * scheduler loads its tasks, while the valid built-in tasks still load.
 */
package org.cyberix.wifi.customer.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.Month;
import java.util.TimeZone;
import java.util.UUID;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.scheduler.ui.TaskInterval;
import org.cyberix.wifi.customer.widget.cron.CronMode;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.cronutils.parser.CronParser;

/** The schedule rules: the cron expressions they give, their descriptions, and bad rules refused. */
class TaskRuleTest extends AppTestBase {

    /**
     * Gives direct SQL access to the tasks table the scheduler loads from.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void rulesGiveCronExpressionsAndDescriptions() throws Exception {
        SimpleTaskRule daily = SimpleTaskRule.makeEveryDay(9, 5);
        // The fields are second, minute, hour, day of month, month and day of week; "?" leaves the
        // day of week open for a daily rule.
        assertEquals("0 5 9 * * ?", daily.toString());
        assertEquals("Every day at 09:05", TaskInterval.makeDescription(daily));

        SimpleTaskRule weekly = SimpleTaskRule.makeEveryWeek(DayOfWeek.SUNDAY, 18, 30);
        // Sunday is 1 in the day-of-week field.
        assertEquals("0 30 18 ? * 1", weekly.toString());
        assertEquals("Every week on Sun at 18:30", TaskInterval.makeDescription(weekly));

        assertEquals("0 0 12 15 1/1 ?", SimpleTaskRule.makeEveryMonth(15, 12, 0).toString());
        // A quarter starting in November runs in months 2, 5, 8 and 11, so the cycle is written
        // from its earliest month, February, stepping by 3.
        assertEquals("0 0 12 15 2/3 ?", SimpleTaskRule.makeEveryQuarter(Month.NOVEMBER, 15, 12, 0).toString());

        // stored and read back, as the tasks table keeps them
        assertEquals(weekly.toString(), TaskRule.parse(weekly.encode()).toString());
        // The "cron:" prefix marks a raw expression, which parses back to the same text.
        assertEquals("0 0 12 * * ?", TaskRule.parse("cron:0 0 12 * * ?").toString());

        // a report scheduler cron (UTC) read back as a rule in the user's zone
        SimpleTaskRule fromCron = SimpleTaskRule.createObjWithTimeZone(
                new CronParser(CronMode.CRON_DEF).parse("0 15 3 * * ?"), TimeZone.getTimeZone("UTC"));
        assertEquals("Every day at 03:15", TaskInterval.makeDescription(fromCron));
    }

    @Test
    void badRulesAreRefused() throws Exception {
        // Hour 25 is out of range.
        assertThrows(ParseException.class, () -> TaskRule.parse("cron:0 0 25 * * ?"));
        // A weekly prefix carrying a daily expression is refused.
        assertThrows(ParseException.class, () -> TaskRule.parse("weekly:0 0 1 * * ?"));
        assertThrows(ParseException.class, () -> TaskRule.parse("simple:x/202401010000"));
        // Null input is refused with ParseException as well.
        assertThrows(ParseException.class, () -> SimpleTaskRule.createObjWithTimeZone(null, null));

        // a stored task with a bad rule is left out of the scheduler, the others stay
        String name = "j17-" + UUID.randomUUID();
        // The row bypasses TaskRule.parse, so its bad hour is first met when the scheduler loads
        // the tasks.
        jdbc.update("INSERT INTO tasks (type, name, rule, domain, enabled) VALUES ('event_log_cleaner', ?, 'cron:0 0 25 * * ?', '', TRUE)", name);
        try {
            // The scheduler service may not exist yet when the test starts, so the test waits for
            // it.
            waitFor(() -> App.getInstance().getSchedulerService() != null);
            var tasks = App.getInstance().getSchedulerService().refreshCacheAndGetAllTasks();
            assertTrue(tasks.stream().noneMatch(t -> name.equals(t.getName())));
            // event_log_cleaner still loads, so one bad row does not stop the others.
            assertTrue(tasks.stream().anyMatch(t -> "event_log_cleaner".equals(t.getType().getId())));
        } finally {
            // The bad row is deleted in finally so it does not reach later loads.
            jdbc.update("DELETE FROM tasks WHERE name = ?", name);
        }
    }
}
