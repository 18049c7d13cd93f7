/*
 * Checks the Service tab of the hotspot statistics view with four sessions: two of u1 sixteen days
 * apart, and two of u2 from different MACs with auth set to 1. The period is set to the later day
 * and reload is clicked before the summary captions are compared. diagram then switches the chart
 * before each data read, so each read sees only the chart just selected.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.data;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.diagram;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.summary;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

/**
 * Hotspot statistics → Service counts the unique users, the share of them that came back
 * within the return period (a visit weeks before is none) and the devices of the period, the
 * sessions per step, the users by confirmation method and the sessions by AP domain.
 */
class B2BStatHotspotServiceTabTest extends AppTestBase {

    @Test
    void hotspotServiceOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 17);
        // u1's first session lies sixteen days before the period. It is outside the period, and
        // the expected share shows it does not make u1 a returning user.
        add(session("j14v-u1", "AA:14:09:00:00:01", at(day.minusDays(16), 9, 0), at(day.minusDays(16), 10, 0), 1, 1),
                session("j14v-u1", "AA:14:09:00:00:01", at(day, 9, 0), at(day, 10, 0), 1, 1),
                session("j14v-u2", "AA:14:09:00:00:02", at(day, 11, 0), at(day, 12, 0), 1, 1).put("auth", "1"),
                session("j14v-u2", "AA:14:09:00:00:03", at(day, 13, 0), at(day, 13, 30), 1, 1).put("auth", "1"));
        B2BStatHotspotServiceTab tab = find(new B2BStatHotView(), B2BStatHotspotServiceTab.class);
        period(tab, day, day);
        clickReload(tab);
        // Worked numbers: u1 and u2 are the 2 unique users. Only u2 came back within the day, so
        // 1/2 = 50.0 %. MACs 01, 02 and 03 are the 3 devices of the period.
        assertEquals(List.of("2", "50.0 %", "3"), List.of(summary(tab, B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.getCaption()),
                summary(tab, B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.getCaption()),
                summary(tab, B2BStatAction.UNIQUE_MACS_AT_RADACCT.getCaption())));

        diagram(tab, B2BStatAction.TOTAL_SESSION_TIME_STAT);
        // The three sessions in the period start at 9, 11 and 13, so the per-step session counts
        // sum to 3.
        assertEquals(3, data(tab, B2BStatAction.TOTAL_SESSION_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        diagram(tab, B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE);
        // u1 has no auth value and u2 has auth 1, which gives two confirmation methods and so two
        // entries.
        assertEquals(2, data(tab, B2BStatAction.TOTAL_UPDATED_USER_BY_AUTH_TYPE.getCaption()).size());
        diagram(tab, B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN);
        // None of the sessions sets apDomain, and all three sessions of the period are counted
        // under root.
        assertEquals(Map.of("root", 3.0), data(tab, B2BStatAction.TOP_TOTAL_SESSIONS_BY_APDOMAIN.getCaption()));
    }
}
