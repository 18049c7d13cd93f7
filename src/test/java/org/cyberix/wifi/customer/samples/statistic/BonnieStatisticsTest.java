/*
 * Runs the statistics screens against a Bonnie gRPC server fed with four accounting lines, and
 * checks each figure against sums of those lines. The @BeforeEach method signs in and starts the
 * server through useBonnie, which also points the program's statistics settings at it. The
 * @AfterEach method passes the server to useNbi, which restores the usual settings and stops it.
 * Every screen is driven the same way: find its panel, set the period to the single test day,
 * press reload, then read the figures from labels, grids, chart data or summary panels.
 */
package org.cyberix.wifi.customer.samples.statistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.data;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.diagram;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.line;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.summary;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.total;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.useBonnie;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.useNbi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.v7.ui.Label;

import io.grpc.Server;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.acct.AcctGrid;
import org.cyberix.wifi.customer.samples.acct.AcctPanelProfile;
import org.cyberix.wifi.customer.samples.acct.CCAcct;
import org.cyberix.wifi.customer.samples.authtype.AuthTypeGrid;
import org.cyberix.wifi.customer.samples.authtype.AuthTypeItem;
import org.cyberix.wifi.customer.samples.authtype.AuthTypePanel;
import org.cyberix.wifi.customer.samples.authtype.AuthTypes;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatEntView;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatHotView;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatHotspotReturnTab;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatHotspotServiceTab;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatHotspotUsersTab;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatTrafficTab;
import org.cyberix.wifi.customer.samples.b2bstatistic.domain.B2BDStatDomainView;
import org.cyberix.wifi.customer.samples.b2bstatistic.domain.B2BStatDomainTab;
import org.cyberix.wifi.customer.samples.b2bstatistic.domain.DomainStatTrafficItem;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.statistic.nas.NasDomainPanel;
import org.cyberix.wifi.customer.samples.statistic.nas.NasDomainTablePanel;
import org.cyberix.wifi.customer.samples.statistic.ssid.BonnieSSIDGroupStatsPanel;
import org.cyberix.wifi.customer.samples.statsauthmethods.AuthMethodsGrid;
import org.cyberix.wifi.customer.samples.statsauthmethods.StatsAuthMethodsPanel;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The statistics screens with data.service.type=Bonnie: each shows the figures the Bonnie stand-in
 * computes from the accounting records given to it (three hotspot sessions of two users and one
 * enterprise session on one day).
 */
class BonnieStatisticsTest extends AppTestBase {

    /**
     * Every session starts and ends on this day, so a one-day period on it picks up all four
     * lines.
     */
    private static final LocalDate DAY = LocalDate.of(2021, 4, 1);
    /**
     * Kept from setup to teardown so that useNbi stops this very server.
     */
    private Server bonnie;

    @BeforeEach
    void bonnie() throws Exception {
        signIn("admin", "admin");
        // Each line takes the defaults of StatTestSupport.line plus overrides by column name. The
        // first three are hotspot sessions on SSID J14B: b14-u1 twice with auth 0 and Android, and
        // b14-u2 once with auth 3 and iOS. The last is an enterprise session on J14Corp. The
        // checks below are sums of these numbers; for example, all traffic is
        // 1000+9000+500+500+2000+4000+300+600 = 17900.
        bonnie = useBonnie(
                line("b14-u1", "BB:14:00:00:00:01", at(DAY, 9, 0), at(DAY, 10, 0), 1000, 9000, "ssid", "J14B", "auth", "0",
                        "os", "Android"),
                line("b14-u1", "BB:14:00:00:00:01", at(DAY, 12, 0), at(DAY, 13, 0), 500, 500, "ssid", "J14B", "auth", "0",
                        "os", "Android"),
                line("b14-u2", "BB:14:00:00:00:02", at(DAY, 9, 30), at(DAY, 10, 30), 2000, 4000, "ssid", "J14B", "auth", "3",
                        "os", "iOS"),
                line("b14-u3", "BB:14:00:00:00:03", at(DAY, 9, 0), at(DAY, 11, 0), 300, 600, "category", "enterprise",
                        "ssid", "J14Corp", "ssidType", "enterprise", "os", "Windows"));
    }

    @AfterEach
    void nbi() throws Exception {
        // Must run after every test; otherwise the tests that follow would still read statistics
        // from this server, and the server would keep its port.
        useNbi(bonnie);
    }

    @Test
    void statisticMenu() throws Exception {
        StatisticView view = new StatisticView();
        TextStatisticPanel text = find(view, TextStatisticPanel.class);
        period(text, DAY, DAY);
        clickReload(text);
        // The summary label is found by its DOM id, not by its text; under Bonnie its wording has
        // no space after the colon, as in "Connections:4".
        String summary = findAll(text, Label.class).stream().filter(l -> DomId.STATISTIC_COMMON_LABEL.getId().equals(l.getId()))
                .findFirst().orElseThrow().getValue();
        // Hotspot and enterprise lines count together here: four sessions, three user names and
        // three MACs.
        assertTrue(summary.contains("Connections:4") && summary.contains("Users:3") && summary.contains("Clients:3"), summary);

        StatisticPanel graphic = find(view, StatisticPanel.class);
        period(graphic, DAY, DAY);
        clickReload(graphic);
        assertEquals(17900, total(graphic, RadiusStatisticAction.TRAFFIC_RADIUS_STAT));

        AcctPanelProfile profile = find(view, AcctPanelProfile.class);
        // Root is chosen in the domain widget because every line belongs to that domain.
        find(profile, LightDomainWidget.class).setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        period(profile, DAY, DAY);
        clickReload(profile);
        // For each user, the grid's input octets are the sum of the lines' out figures, and its
        // output octets the sum of their in figures. For b14-u1 that is 9000+500 = 9500 and
        // 1000+500 = 1500. Session time is in seconds: two one-hour sessions give 7200.
        assertEquals(List.of("b14-u1 9500 1500 7200", "b14-u2 4000 2000 3600", "b14-u3 600 300 7200"),
                find(profile, AcctGrid.class).getContainerDataSource().getItemIds().stream().map(CCAcct.class::cast)
                        .map(a -> a.getUsername() + " " + a.getInputOctets() + " " + a.getOutputOctets() + " " + a.getSessionTime())
                        .collect(Collectors.toList()));

        // Only report lines starting with J14 are kept, cut to columns 0 and 1 plus columns 4 to
        // 7. J14B gets its three sessions from two MACs and two users on the single access point
        // of every line.
        BonnieSSIDGroupStatsPanel ssids = find(view, BonnieSSIDGroupStatsPanel.class);
        find(ssids, LightDomainWidget.class).setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        period(ssids, DAY, DAY);
        clickReload(ssids);
        // sessions;MACs;users;APs of each SSID
        assertEquals(List.of("J14B;root;3;2;2;1", "J14Corp;root;1;1;1;1"), Arrays.stream(ssids.getCsvReport().toString().split("\n"))
                .filter(l -> l.startsWith("J14")).map(l -> String.join(";", Arrays.asList(l.split(";")).subList(0, 2))
                        + ";" + String.join(";", Arrays.asList(l.split(";")).subList(4, 8))).collect(Collectors.toList()));

        NasDomainPanel nas = find(view, NasDomainPanel.class);
        find(nas, LightDomainWidget.class).setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        period(nas, DAY, DAY);
        clickReload(nas);
        // Only the first row is checked: root, with four connections from three accounts.
        assertEquals("root 4 3", find(nas, NasDomainTablePanel.class).getValues().stream()
                .map(r -> r.getDomain() + " " + r.getConnections() + " " + r.getUniqueAccount()).findFirst().orElseThrow());

        AuthTypePanel auth = find(view, AuthTypePanel.class);
        period(auth, DAY, DAY);
        clickReload(auth);
        // Each auth type is summed over all grid rows, with a missing value counted as zero, so
        // the check does not depend on how the grid splits its rows.
        assertEquals(List.of(2L, 1L), Arrays.asList(AuthTypes.OUTBOUND_SMS, AuthTypes.ESIA).stream()
                .map(t -> find(auth, AuthTypeGrid.class).getContainerDataSource().getItemIds().stream()
                        .mapToLong(i -> t.getValue((AuthTypeItem) i) == null ? 0 : t.getValue((AuthTypeItem) i)).sum())
                .collect(Collectors.toList()));

        StatsAuthMethodsPanel eap = find(view, StatsAuthMethodsPanel.class);
        clickReload(eap);
        // No period is set before this reload; the grid is expected to stay empty.
        assertEquals(0, find(eap, AuthMethodsGrid.class).getContainerDataSource().size(), "no EAP statistics from Bonnie");
    }

    @Test
    void hotspotEnterpriseAndDomainMenus() throws Exception {
        B2BStatHotView hot = new B2BStatHotView();
        B2BStatHotspotUsersTab users = find(hot, B2BStatHotspotUsersTab.class);
        period(users, DAY, DAY);
        clickReload(users);
        // two users online from 9 to 10, one from 10 to 11 and one from 12 to 13
        assertEquals(4, data(users, B2BStatAction.TOTAL_ONLINE_USERS_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        // The OS diagram is picked in the chooser first, as a user does, and only then read by its
        // caption.
        diagram(users, B2BStatAction.TOTAL_UPDATED_USERS_BY_OS);
        // Only hotspot lines count, so b14-u3 (Windows) is absent. b14-u1's two sessions give
        // Android a single user.
        assertEquals(Map.of("Android", 1.0, "iOS", 1.0), data(users, B2BStatAction.TOTAL_UPDATED_USERS_BY_OS.getCaption()));

        B2BStatHotspotServiceTab service = find(hot, B2BStatHotspotServiceTab.class);
        period(service, DAY, DAY);
        clickReload(service);
        // Two hotspot users and two MACs; 50.0 % returned is one of the two users. Each summary
        // waits for the screen's background load.
        assertEquals(List.of("2", "50.0 %", "2"), List.of(summary(service, B2BStatAction.TOTAL_UNIQUE_USERS_AT_RADACCT.getCaption()),
                summary(service, B2BStatAction.TOTAL_UNIQUE_USERS_RETURNED.getCaption()),
                summary(service, B2BStatAction.UNIQUE_MACS_AT_RADACCT.getCaption())));

        B2BStatTrafficTab traffic = find(hot, B2BStatTrafficTab.class);
        period(traffic, DAY, DAY);
        clickReload(traffic);
        // Hotspot traffic only: 17900 minus b14-u3's 300+600.
        assertEquals(17000, data(traffic, B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());
        // In and out are shown in KB of 1024 bytes. In is 1000+500+2000 = 3500, and 3500/1024 ≈
        // 3.4. Out is 9000+500+4000 = 13500, and 13500/1024 ≈ 13.2.
        assertEquals("3.4 KB / 13.2 KB", summary(traffic, B2BStatAction.TOTAL_TRAFFIC.getCaption()));

        B2BStatHotspotReturnTab returns = find(hot, B2BStatHotspotReturnTab.class);
        period(returns, DAY, DAY);
        clickReload(returns);
        // One returning user out of three gives 1/3 = 33.3 %.
        assertEquals(List.of("3", "1 (33.3 %)"), List.of(summary(returns, B2BStatAction.TOTAL_USER_MAYBE_RETURN.getCaption()),
                summary(returns, B2BStatAction.TOTAL_USER_RETURN.getCaption())));

        // The enterprise view reuses B2BStatTrafficTab; its chart holds only b14-u3's 300+600 =
        // 900.
        B2BStatTrafficTab enterprise = find(new B2BStatEntView(), B2BStatTrafficTab.class);
        period(enterprise, DAY, DAY);
        clickReload(enterprise);
        assertEquals(900, data(enterprise, B2BStatAction.TOTAL_TRAFFIC_TIME_STAT.getCaption()).values().stream()
                .mapToDouble(Double::doubleValue).sum());

        B2BStatDomainTab domains = find(new B2BDStatDomainView(), B2BStatDomainTab.class);
        period(domains, DAY, DAY);
        clickReload(domains);
        @SuppressWarnings("unchecked")
        Map<String, DomainStatTrafficItem> byType = (Map<String, DomainStatTrafficItem>) domains.getData();
        // Each category maps to one item, and Total adds the other two field by field. That gives
        // 3500+300 = 3800 in, 13500+600 = 14100 out, and 2+1 for both MACs and users.
        assertEquals(Map.of("Hotspot", "3500 13500 2 2", "Enterprise", "300 600 1 1", "Total", "3800 14100 3 3"),
                byType.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getInputOctets() + " "
                        + e.getValue().getOutputOctets() + " " + e.getValue().getUniqMacsCount() + " " + e.getValue().getUniqUsersCount())));
    }
}
