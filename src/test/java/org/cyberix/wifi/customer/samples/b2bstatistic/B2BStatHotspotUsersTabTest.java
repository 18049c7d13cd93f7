/*
 * Checks the Users tab of the hotspot statistics view against three sessions with an operating
 * system each; the Windows one is marked enterprise. Reloading for the day fills the online chart,
 * and the PDF is read while that chart is shown. diagram then switches to users by operating
 * system before that data is read.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.data;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.diagram;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;

import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

/**
 * Hotspot statistics → Users shows the hotspot users online per step and the active users
 * by operating system; enterprise sessions are left out; the chart goes to PDF.
 */
class B2BStatHotspotUsersTabTest extends AppTestBase {

    @Test
    void hotspotUsersOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 16);
        // u3 is enterprise, so only the Android and iOS sessions may be counted.
        add(session("j14h-u1", "AA:14:08:00:00:01", at(day, 9, 0), at(day, 10, 0), 1, 1).put("os", "Android"),
                session("j14h-u2", "AA:14:08:00:00:02", at(day, 9, 30), at(day, 10, 30), 1, 1).put("os", "iOS"),
                session("j14h-u3", "AA:14:08:00:00:03", at(day, 9, 0), at(day, 10, 0), 1, 1).put("os", "Windows")
                        .put("category", "enterprise"));
        B2BStatHotspotUsersTab tab = find(new B2BStatHotView(), B2BStatHotspotUsersTab.class);
        period(tab, day, day);
        clickReload(tab);
        // two users online from 9 to 10, one from 10 to 11
        assertEquals(3, data(tab, B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        assertTrue(pdf(tab.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");

        diagram(tab, B2BStatAction.TOTAL_UPDATED_USERS_BY_OS);
        // Windows is absent because its only session is enterprise; each remaining system has one
        // user.
        assertEquals(Map.of("Android", 1.0, "iOS", 1.0), data(tab, B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.getCaption()));
    }
}
