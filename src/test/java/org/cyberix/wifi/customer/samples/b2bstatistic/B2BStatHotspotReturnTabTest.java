/*
 * Checks the Return connections tab of the hotspot statistics view. The first test adds six
 * sessions of three users, one of them fourteen days before the chosen day. It then reloads for
 * that day and compares the summary captions, the return chart and the chart of users by return
 * count. The second test holds the NbiStandIn monitor while it clicks reload and cleans the
 * connector tracker. It then joins the new VaadinAwareThread loaders and expects no connector left
 * dirty, so results must be applied through the session.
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
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.ConnectorTracker;
import com.vaadin.ui.UI;

/**
 * Hotspot statistics → Return connections counts the connections of the period and those
 * that came back within the return period (setting returnuser.period), with users by number of
 * returns; a visit long before the period is no return.
 */
class B2BStatHotspotReturnTabTest extends AppTestBase {

    @Test
    void returnConnectionsOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 19);
        // Five sessions fall on the day: one of u1, one of u2 and three of u3. u1's session
        // fourteen days earlier is outside the period and, going by the expected values, does not
        // turn u1's later session into a return.
        add(session("j14r-u1", "AA:14:0B:00:00:01", at(day.minusDays(14), 9, 0), at(day.minusDays(14), 10, 0), 1, 1),
                session("j14r-u1", "AA:14:0B:00:00:01", at(day, 9, 0), at(day, 10, 0), 1, 1),
                session("j14r-u2", "AA:14:0B:00:00:02", at(day, 11, 0), at(day, 12, 0), 1, 1),
                session("j14r-u3", "AA:14:0B:00:00:03", at(day, 12, 0), at(day, 13, 0), 1, 1),
                session("j14r-u3", "AA:14:0B:00:00:03", at(day, 14, 0), at(day, 15, 0), 1, 1),
                session("j14r-u3", "AA:14:0B:00:00:03", at(day, 16, 0), at(day, 17, 0), 1, 1));
        B2BStatHotspotReturnTab tab = find(new B2BStatHotView(), B2BStatHotspotReturnTab.class);
        period(tab, day, day);
        clickReload(tab);
        // Worked numbers: 5 connections in the period, and u3's second and third sessions are the
        // 2 returns, so 2/5 = 40.0 %. The per-day average over a one-day period shows as 2.0.
        assertEquals(List.of("5", "2 (40.0 %)", "2.0"), List.of(summary(tab, B2BStatAction.TOTAL_USER_MAYBE_RETURN.getCaption()),
                summary(tab, B2BStatAction.TOTAL_USER_RETURN.getCaption()),
                summary(tab, B2BStatAction.AVERAGE_USER_RETURN_PER_DAY.getCaption())));
        // The returns per step sum to the same 2 as the summary.
        assertEquals(2, data(tab, B2BStatAction.TOTAL_USER_RETURN_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        assertTrue(pdf(tab.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");

        // diagram switches the chart before its data is read; without it data would still return
        // the return-time chart.
        diagram(tab, B2BStatAction.USER_RETURN_COUNT_STAT);
        // Only u3 returned, twice, so the single bucket "2" holds one user; users with no return
        // get no bucket.
        assertEquals(Map.of("2", 1.0), data(tab, B2BStatAction.USER_RETURN_COUNT_STAT.getCaption()));
    }

    /** The counts come back after the click's answer: the chart is redrawn in the session, as the counts are, not beside it. */
    @Test
    void countsRedrawTheChartInTheSession() throws Exception {
        signIn("admin", "admin");
        B2BStatHotspotReturnTab tab = find(new B2BStatHotView(), B2BStatHotspotReturnTab.class);
        // Setting the tab as the UI content attaches its components, so this UI's connector
        // tracker follows their changes.
        UI.getCurrent().setContent(tab);
        // The threads alive now are recorded, so only the loaders started by the reload are joined
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ConnectorTracker tracker = UI.getCurrent().getConnectorTracker();
        synchronized (NbiStandIn.get()) { // the NBI answers the counts after the click's answer is sent
            clickReload(tab);
            // The tracker is cleaned while the lock is still held, so it is clean before any
            // result can be applied; anything dirty afterwards comes from the loaders.
            tracker.markAllConnectorsClean();
        }
        // Joining every new VaadinAwareThread waits until the loaders have finished applying their
        // counts; without this the assertion could run before anything changed.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(loader) && loader.getName().startsWith("VaadinAwareThread")) {
                loader.join();
            }
        }
        // A connector still dirty after the loaders finish was changed without being sent through
        // the session.
        assertEquals(List.of(), List.copyOf(tracker.getDirtyConnectors()), "changed outside the session");
    }
}
