/*
 * Adds four sessions on one day through StatTestSupport, opens the Confirmation methods panel of a
 * new StatisticView, limits it to that day, reloads it, and sums each AuthTypes column over the
 * grid rows. The auth field of each session picks its confirmation method. One session is marked
 * enterprise to show that it is left out.
 */
package org.cyberix.wifi.customer.samples.authtype;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Confirmation methods counts the hotspot sessions started in each step by the
 * way the user confirmed (SMS, call, ...); enterprise sessions are not counted; charts go to PDF.
 */
class AuthTypePanelTest extends AppTestBase {

    /**
     * Adds one column over all rows, counting a null cell as 0 so that hours without sessions do
     * not fail on unboxing.
     */
    private static long sum(AuthTypePanel panel, AuthTypes type) {
        return find(panel, AuthTypeGrid.class).getContainerDataSource().getItemIds().stream()
                .mapToLong(i -> type.getValue((AuthTypeItem) i) == null ? 0 : type.getValue((AuthTypeItem) i)).sum();
    }

    @Test
    void sessionsByConfirmationMethod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 15);
        // Two sessions carry auth 0 and one carries auth 3, matching the expected 2 under
        // OUTBOUND_SMS and 1 under ESIA; the fourth is enterprise, so INBOUND_SMS stays 0.
        add(session("j14a-u1", "AA:14:06:00:00:01", at(day, 9, 10), at(day, 9, 20), 1, 1).put("auth", "0"),
                session("j14a-u2", "AA:14:06:00:00:02", at(day, 9, 30), at(day, 10, 0), 1, 1).put("auth", "0"),
                session("j14a-u3", "AA:14:06:00:00:03", at(day, 10, 5), at(day, 10, 30), 1, 1).put("auth", "3"),
                session("j14a-u4", "AA:14:06:00:00:04", at(day, 11, 0), at(day, 11, 30), 1, 1).put("auth", "1")
                        .put("category", "enterprise"));
        AuthTypePanel panel = find(new StatisticView(), AuthTypePanel.class);
        // The period runs from the day to the same day, so exactly one day is shown.
        period(panel, day, day);
        clickReload(panel);
        assertEquals(2, sum(panel, AuthTypes.OUTBOUND_SMS));
        assertEquals(1, sum(panel, AuthTypes.ESIA));
        assertEquals(0, sum(panel, AuthTypes.INBOUND_SMS));
        // A one-day period gives 24 hourly rows, including the hours without sessions.
        assertEquals(24, find(panel, AuthTypeGrid.class).getContainerDataSource().size(), "one row per hour");
        // "/Subtype /Image" in the PDF text marks an embedded image object, which is how the chart
        // is stored.
        assertTrue(pdf(panel.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");
    }
}
