/*
 * Checks the Enterprise users tab of the enterprise statistics view against three sessions on one
 * day. Two sessions carry the enterprise category and one has none. The sessions are added first;
 * then the tab is found in a new view, its period is set to that day and reload is clicked, so
 * every chart read afterwards reflects those sessions. The later diagram call switches the tab to
 * the active-users chart before that chart's data is read.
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

import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

/**
 * Enterprise statistics → Enterprise users shows the enterprise users online and active per
 * step; hotspot sessions are left out.
 */
class B2BStatEnterpriseUsersTabTest extends AppTestBase {

    @Test
    void enterpriseUsersOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 21);
        // Only u1 (9–11) and u2 (10–11) are enterprise. If u3 (9–11, no category) were counted it
        // would add 2 to each sum, giving 5 instead of 3.
        add(session("j14u-u1", "AA:14:0C:00:00:01", at(day, 9, 0), at(day, 11, 0), 1, 1).put("category", "enterprise"),
                session("j14u-u2", "AA:14:0C:00:00:02", at(day, 10, 0), at(day, 11, 0), 1, 1).put("category", "enterprise"),
                session("j14u-u3", "AA:14:0C:00:00:03", at(day, 9, 0), at(day, 11, 0), 1, 1));
        // The tab is taken from a freshly built view, so no period or data is left over from
        // another test.
        B2BStatEnterpriseUsersTab tab = find(new B2BStatEntView(), B2BStatEnterpriseUsersTab.class);
        period(tab, day, day);
        clickReload(tab);
        // one user online from 9 to 10, two from 10 to 11
        assertEquals(3, data(tab, B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        // The PDF is read after the reload, while the online chart is shown; an embedded image
        // object means the chart was rendered into it.
        assertTrue(pdf(tab.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");
        // The tab is switched to the active-users chart, which gives the same count as the online
        // chart: u1 in both steps and u2 in the second, 1 + 2 = 3.
        diagram(tab, B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT);
        assertEquals(3, data(tab, B2BStatAction.TOTAL_UPDATED_USERS_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
    }
}
