/*
 * Checks the summary text of the text statistics panel. Three NBI sessions on one day give
 * session, user and MAC counts plus traffic sums, and the previous day gives zeros. The summary
 * helper sets a one-day period, reloads and reads the label by its DOM id, so one panel can be
 * queried for several days in a row.
 */
package org.cyberix.wifi.customer.samples.statistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.v7.ui.Label;

import java.time.LocalDate;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Summary data sums the sessions of the chosen period; a period without
 * sessions shows zeros.
 */
class TextStatisticPanelTest extends AppTestBase {

    /**
     * The order matters: period first, then reload, then read, so the label holds the result for
     * this day.
     */
    private static String summary(TextStatisticPanel panel, LocalDate day) {
        period(panel, day, day);
        clickReload(panel);
        return findAll(panel, Label.class).stream().filter(l -> DomId.STATISTIC_COMMON_LABEL.getId().equals(l.getId()))
                .findFirst().orElseThrow().getValue();
    }

    @Test
    void summaryOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 11);
        // j14t-u1 has two sessions from two MACs and j14t-u2 one, which makes 3 sessions, 2 users
        // and 3 MACs.
        add(session("j14t-u1", "AA:14:01:00:00:01", at(day, 9, 0), at(day, 10, 0), 1000, 20000),
                session("j14t-u1", "AA:14:01:00:00:02", at(day, 12, 0), at(day, 13, 0), 500, 3000),
                session("j14t-u2", "AA:14:01:00:00:03", at(day, 14, 0), at(day, 15, 0), 250, 7000));
        TextStatisticPanel panel = find(new StatisticView(), TextStatisticPanel.class);

        String text = summary(panel, day);
        assertTrue(text.contains("Sessions: 3") && text.contains("Users: 2") && text.contains("MAC addresses: 3"), text);
        // 1000+500+250 = 1750 in one direction, and 20000+3000+7000 = 30000 in the other.
        assertTrue(text.contains("traffic: 1750") && text.contains("traffic: 30000"), text);

        // The day before holds none of these sessions.
        text = summary(panel, day.minusDays(1));
        assertTrue(text.contains("Sessions: 0") && text.contains("Users: 0"), text);
    }
}
