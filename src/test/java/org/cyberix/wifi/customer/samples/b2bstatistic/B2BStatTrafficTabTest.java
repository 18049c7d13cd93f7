/*
 * Checks that each traffic tab sums only its own client category: hotspot in the hotspot view,
 * enterprise and equipment in the enterprise view. The tab helper picks a B2BStatTrafficTab by
 * TabManId from a view. The traffic helper sets the day, reloads and sums the per-step traffic
 * chart. Summaries and the PDF read after traffic therefore reflect that reload.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.data;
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
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.view.TabbedView;
import org.junit.jupiter.api.Test;

/**
 * The traffic tabs of Hotspot statistics (hotspot users) and Enterprise
 * statistics (enterprise users, equipment) each sum only the traffic of their own kind of client:
 * per step, in total (sent / received, as the user sees it) and per user and day.
 */
class B2BStatTrafficTabTest extends AppTestBase {

    /**
     * Throws NoSuchElementException when the view has no traffic tab with that id; ids are
     * compared with ==.
     */
    private static B2BStatTrafficTab tab(TabbedView view, TabManId id) {
        return view.getTabs().stream().filter(B2BStatTrafficTab.class::isInstance).map(B2BStatTrafficTab.class::cast)
                .filter(t -> t.getTabManId() == id).findFirst().orElseThrow();
    }

    /**
     * The period must be set before the reload; otherwise the reload would run over the period the
     * tab already holds.
     */
    private static double traffic(B2BStatTrafficTab tab, LocalDate day) {
        period(tab, day, day);
        clickReload(tab);
        return data(tab, B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.getCaption()).values().stream().mapToDouble(Double::doubleValue).sum();
    }

    @Test
    void trafficOfEachKindOfClient() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 18);
        // The in/out figures per user are 1000+9000, 2000+4000 and 10+20. When each tab counts
        // only its own category, the totals are 10000, 6000 and 30.
        add(session("j14f-u1", "AA:14:0A:00:00:01", at(day, 9, 0), at(day, 10, 0), 1000, 9000),
                session("j14f-u2", "AA:14:0A:00:00:02", at(day, 9, 0), at(day, 10, 0), 2000, 4000).put("category", "enterprise"),
                session("j14f-u3", "AA:14:0A:00:00:03", at(day, 9, 0), at(day, 10, 0), 10, 20).put("category", "equipment"));
        B2BStatTrafficTab hotspot = tab(new B2BStatHotView(), TabManId.b2bStatHotspotTraffic);
        assertEquals(10000, traffic(hotspot, day));
        // 1000 B is the in figure, and the 9000 B out figure shows as 8.8 KB (9000/1024 ≈ 8.79).
        // With one user on one day the average equals the total, and the 9–10 session gives 60.0
        // min.
        assertEquals(List.of("1000.0 B / 8.8 KB", "1000.0 B / 8.8 KB", "60.0 min"), List.of(
                summary(hotspot, B2BStatAction.TOTAL_TRAFFIC.getCaption()),
                summary(hotspot, B2BStatAction.AVERAGE_USER_TRAFFIC_PER_DAY.getCaption()),
                summary(hotspot, B2BStatAction.AVERAGE_USER_TIME_PER_DAY.getCaption())));
        assertTrue(pdf(hotspot.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");
        // One enterprise view is built and both of its traffic tabs are taken from it.
        B2BStatEntView enterprise = new B2BStatEntView();
        assertEquals(6000, traffic(tab(enterprise, TabManId.b2bStatEnterpriseTraffic), day));
        assertEquals(30, traffic(tab(enterprise, TabManId.b2bStatEquipmentTraffic), day));
    }
}
