/*
 * Loads three sessions on one fixed day, reloads the Enterprise Service tab for that day, and
 * checks its summaries, one diagram's data and the PDF export.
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
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.summary;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

/**
 * Enterprise statistics → Service counts the unique enterprise users, the share that came
 * back and their devices, and their sessions per step; hotspot sessions are left out.
 */
class B2BStatEnterpriseServiceTabTest extends AppTestBase {

    @Test
    void enterpriseServiceOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 22);
        // j14w-u1 has two enterprise sessions from two MACs at different hours, while j14w-u2 has
        // one session with no category set, which the figures must leave out.
        add(session("j14w-u1", "AA:14:0D:00:00:01", at(day, 9, 0), at(day, 10, 0), 1, 1).put("category", "enterprise"),
                session("j14w-u1", "AA:14:0D:00:00:02", at(day, 12, 0), at(day, 13, 0), 1, 1).put("category", "enterprise"),
                session("j14w-u2", "AA:14:0D:00:00:03", at(day, 9, 0), at(day, 10, 0), 1, 1));
        B2BStatEnterpriseServiceTab tab = find(new B2BStatEntView(), B2BStatEnterpriseServiceTab.class);
        // Start and end are the same day, so the period covers the seeded sessions.
        period(tab, day, day);
        clickReload(tab);
        // There is one unique user, j14w-u1, all returning since it has a second session, and two
        // MACs; counting j14w-u2 would raise the users to 2 and the MACs to 3.
        assertEquals(List.of("1", "100.0 %", "2"), List.of(summary(tab, B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.getCaption()),
                summary(tab, B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.getCaption()),
                summary(tab, B2BStatAction.UNIQUE_MACS_AT_RADACCT.getCaption())));
        diagram(tab, B2BStatAction.TOTAL_SESSION_TIME_STAT);
        // The diagram's values sum to 2 across the two enterprise sessions, so the other session
        // adds nothing.
        assertEquals(2, data(tab, B2BStatAction.TOTAL_SESSION_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        // The chart is embedded as an image, so the PDF text must hold an image XObject marker.
        assertTrue(pdf(tab.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");
    }
}
