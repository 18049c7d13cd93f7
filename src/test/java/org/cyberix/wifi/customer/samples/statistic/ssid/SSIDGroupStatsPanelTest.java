/*
 * Loads four sessions of one day into the store, points the SSID groups panel at the root domain
 * and that day, and reads its counts back from the CSV report rather than from the grid. Selecting
 * the J14Ssid grid row and pressing More opens a window, and the SsidStatsPanel graphs in it are
 * checked for totals and a PDF image. Finally an unknown domain is chosen, and the same reload
 * leaves no CSV line for the SSID.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.click;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.total;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.statistic.RadiusStatisticAction;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → SSID groups counts, per SSID of the chosen domain and period, sessions,
 * devices, users and access points; "More" opens the graphs of the selected SSID; an unknown
 * domain has no SSIDs to show.
 */
class SSIDGroupStatsPanelTest extends AppTestBase {

    /** The CSV line of the SSID after its name, domain and traffic: sessions;MACs;users;APs. */
    private static String counts(SSIDGroupStatsPanel panel, String ssid) throws Exception {
        // Keeps only lines of the root domain and takes fields 4 to 7, since the subList end is
        // exclusive; it returns none when no line matches, which the last assertion relies on.
        return Arrays.stream(panel.getCsvReport().toString().split("\n")).filter(l -> l.startsWith(ssid + ";root;"))
                .map(l -> String.join(";", Arrays.asList(l.split(";")).subList(4, 8))).findFirst().orElse("none");
    }

    @Test
    void ssidGroupsOfTheDomainAndPeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 13);
        // J14Ssid gets three sessions from two accounts on three MACs, one of them on its own
        // apMac; J14Other gets a single session.
        add(session("j14s-u1", "AA:14:03:00:00:01", at(day, 9, 0), at(day, 10, 0), 1000, 5000).put("ssid", "J14Ssid"),
                session("j14s-u1", "AA:14:03:00:00:02", at(day, 11, 0), at(day, 12, 0), 1000, 5000).put("ssid", "J14Ssid")
                        .put("apMac", "A8:F9:4B:14:00:02"),
                session("j14s-u2", "AA:14:03:00:00:03", at(day, 13, 0), at(day, 13, 30), 500, 500).put("ssid", "J14Ssid"),
                session("j14s-u3", "AA:14:03:00:00:04", at(day, 14, 0), at(day, 15, 0), 10, 20).put("ssid", "J14Other"));
        SSIDGroupStatsPanel panel = find(new StatisticView(), SSIDGroupStatsPanel.class);
        LightDomainWidget domain = find(panel, LightDomainWidget.class);
        domain.setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        period(panel, day, day);
        clickReload(panel);
        // The counts are 3 sessions, 3 MACs and 2 users (u1, u2); the 2 APs mean the two sessions
        // without an explicit apMac count as one AP and the session with its own apMac as another.
        assertEquals("3;3;2;2", counts(panel, "J14Ssid"));
        assertEquals("1;1;1;1", counts(panel, "J14Other"));

        SSIDGroupStatsGrid grid = find(panel, SSIDGroupStatsGrid.class);
        // Looks the row up by its ssidName property and fails if J14Ssid is not in the grid.
        Object row = grid.getContainerDataSource().getItemIds().stream()
                .filter(id -> "J14Ssid".equals(grid.getContainerDataSource().getItem(id).getItemProperty("ssidName").getValue()))
                .findFirst().orElseThrow();
        grid.select(row);
        click(panel, DomId.BUTTON_MORE);
        // Takes the first open window, which holds the details of the selected SSID as long as no
        // other window is open.
        Window details = UI.getCurrent().getWindows().iterator().next();
        SsidStatsPanel graphs = find(details, SsidStatsPanel.class);
        // 13000 is all traffic of the three J14Ssid sessions: (1000+5000) + (1000+5000) +
        // (500+500).
        assertEquals(13000, total(graphs, RadiusStatisticAction.TRAFFIC_RADIUS_STAT));
        assertEquals(3, total(graphs, RadiusStatisticAction.CLIENT_RADIUS_PRESENT));
        // The PDF must contain an image object, so a graph was drawn into it.
        assertTrue(pdf(graphs.getPdfFile()).contains("/Subtype /Image"));

        // A domain under root that no session uses; the reload must then leave the J14Ssid line
        // out of the report.
        domain.setValue(List.of(new Domain("j14nosuch.root")), true);
        clickReload(panel);
        assertEquals("none", counts(panel, "J14Ssid"));
    }
}
