/*
 * Checks the client start page: its tiles are set up through the configuration dialog, then
 * compared with known accounting figures before and after changes made through the program.
 * configure drives the dialog and saves, panels casts every component of the dashboard's
 * GridLayout to DashboardSSIDDataPanel, and tiles reads the two labels of each tile in grid order.
 * Saving writes the layout into the signed-in user's profile, so each test keeps the previous
 * DashboardConfig and restores it in finally for later tests.
 */
package org.cyberix.wifi.customer.samples.dashboard.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersService;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardTrafficChartPanel;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.samples.radiusnas.RadiusNasDataService;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;

/**
 * The start page's tiles, set up through the configuration dialog, show what the NBI
 * stand-in's accounting holds (the "Lobby" hotspot records of nbi-standin.json: 79110000001 came
 * three days ago and today from -6 to -5 min, 79110000002 is online since -4 min, on AP
 * A8:F9:4B:10:00:03), and follow what is written through the program; the layout is kept per user.
 */
class ClientDashboardPanelTest extends AppTestBase {

    /**
     * One Lobby SSID in domain root, built once and given to every configured tile.
     */
    private static final NbiNameDomain LOBBY = lobby();

    @Test
    void tilesShowTodaysAccountingAndTheLayoutStaysWithTheUser() throws Exception {
        signIn("admin", "admin");
        DashboardConfig saved = UserProfileStorage.getInstance().getDashboardConfig();
        try {
            ClientDashboardPanel dashboard = new ClientDashboardPanel();
            // size2x2 holds four tiles, and tiles returns two values each. Indexes 0-1 come from
            // the online tile, 2-3 from today's users, 4-5 from guests and 6-7 from the AP
            // summary.
            configure(dashboard, DashboardSize.size2x2, DashboardPanelType.online, DashboardPanelType.todayUsers,
                    DashboardPanelType.guestsToday, DashboardPanelType.apSummary);
            List<String> before = tiles(dashboard);
            // The expected traffic is four byte counts summed, 10,000,000 bytes. It is formatted
            // with the tile's own converter, so the check does not depend on unit or rounding.
            String lobbyTraffic = BytesInBigIntegerToStringConverter.convert(BigInteger.valueOf(1_000_000 + 3_000_000 + 2_000_000 + 4_000_000));
            // subList(2, 6) covers the today's-users tile and the guests tile.
            assertEquals(List.of("2", "1", "1", lobbyTraffic), before.subList(2, 6), "today's users/new users, guests online/traffic");

            // The guest goes offline and a RADIUS client is added, both through the program.
            new B2BTopActiveUsersService().disconnectUser("79110000002", "root");
            // A NAS with a fixed IP is added, and the finally below deletes it by that IP even if
            // the reload or tile reading fails.
            RadiusNas nas = new RadiusNas();
            nas.setIp("10.213.13.1");
            nas.setName("j13-dashboard-nas");
            nas.setDomain("root");
            nas.setSecret("j13secret");
            RadiusNasDataService.getInstance().addNas(nas);
            List<String> after;
            try {
                // The Reload button makes the dashboard query again; tiles are read only after it.
                click(dashboard, DomId.BUTTON_RELOAD.getId());
                after = tiles(dashboard);
            } finally {
                RadiusNasDataService.getInstance().deleteNas(nas.getIp());
            }
            // The online count is checked against its own earlier value, one less after the
            // disconnect, so other sessions present don't matter.
            assertEquals(Long.parseLong(before.get(0)) - 1, Long.parseLong(after.get(0)), "BRAS sessions online");
            // Today's counts and the traffic stay the same, while guests online drops from 1 to 0.
            assertEquals(List.of("2", "1", "0", lobbyTraffic), after.subList(2, 6));
            // Index 6 is the AP summary's first number, which counts the added NAS.
            assertEquals(Long.parseLong(before.get(6)) + 1, Long.parseLong(after.get(6)), "access points");

            // Another visit to the start page shows this user's layout.
            List<String> layout = panels(new ClientDashboardPanel()).stream()
                    .map(p -> p.getClass().getSimpleName() + "/" + p.getSsid()).collect(Collectors.toList());
            // getSsid is null on the online and AP summary tiles, while the today's-users and
            // guest tiles keep Lobby.
            assertEquals(List.of("DashboardOnlinePanel/null", "DashboardTodayUsersPanel/Lobby",
                    "DashboardGuestStatisticsPanel/Lobby", "DashboardApSummaryPanel/null"), layout);
        } finally {
            // Restores the layout saved before the test.
            UserProfileStorage.getInstance().setDashboardConfig(saved);
        }
    }

    @Test
    void trafficChartShowsTheSsidTrafficOfTheLast26Hours() throws Exception {
        signIn("admin", "admin");
        DashboardConfig saved = UserProfileStorage.getInstance().getDashboardConfig();
        try {
            ClientDashboardPanel dashboard = new ClientDashboardPanel();
            // size2x1 holds two slots, with the chart in the first and none in the second, hence
            // get(0).
            configure(dashboard, DashboardSize.size2x1, DashboardPanelType.trafficChart, DashboardPanelType.none);
            DashboardTrafficChartPanel chart = (DashboardTrafficChartPanel) panels(dashboard).get(0);
            // Rows: incoming, then outgoing traffic, one cell per 2 hours, in MiB ("2.9 M").
            String table = find(chart, com.vaadin.ui.Label.class).getValue();
            List<Double> sums = new ArrayList<>();
            // The label's HTML is split at each row end. Every cell matching the pattern adds its
            // MiB value to that row's sum.
            for (String row : table.split("</tr>")) {
                Matcher cell = Pattern.compile(": ([0-9.,]+) M</td>").matcher(row);
                double sum = 0;
                while (cell.find()) {
                    // A decimal comma, as some locales print it, is turned into a point before
                    // parsing.
                    sum += Double.parseDouble(cell.group(1).replace(',', '.'));
                }
                // Parts without any td, such as the tail after the last row, are not counted, so
                // exactly two sums are expected.
                if (row.contains("<td>")) {
                    sums.add(sum);
                }
            }
            assertEquals(2, sums.size(), table);
            // Incoming: 7,000,000 / 1,048,576 ≈ 6.68 MiB, which the row's cells must add up to
            // within 0.11. Outgoing below: 3,000,000 bytes ≈ 2.86 MiB.
            assertEquals(7_000_000 / 1048576.0, sums.get(0), 0.11, table);
            assertEquals(3_000_000 / 1048576.0, sums.get(1), 0.11, table);
        } finally {
            UserProfileStorage.getInstance().setDashboardConfig(saved);
        }
    }

    /** Opens the configuration dialog, picks the size and the tiles (with the Lobby SSID) and saves. */
    private static void configure(ClientDashboardPanel dashboard, DashboardSize size, DashboardPanelType... types) {
        // The dialog opens as a window, so its fields are looked up from the UI root rather than
        // from the dashboard.
        click(dashboard, DomId.BUTTON_CONFIGURE.getId());
        UI ui = UI.getCurrent();
        ((ComboBox) byId(ui, DomId.DASHBOARD_DIALOG_SIZE.getId())).setValue(size);
        // Tile i's type and SSID fields carry DomIds indexed by i, in the order the types are
        // passed.
        for (int i = 0; i < types.length; i++) {
            ((ComboBox) byId(ui, DomId.DASHBOARD_DIALOG_TYPE.getIdWithIndex(i))).setValue(types[i]);
            ((DomainSsidWidget) byId(ui, DomId.DASHBOARD_DIALOG_SSID.getIdWithIndex(i))).setValue(LOBBY);
        }
        ((Button) byId(ui, DomId.DASHBOARD_DIALOG_BUTTON_SAVE.getId())).click();
    }

    private static void click(Component root, String id) {
        ((Button) byId(root, id)).click();
    }

    /** The two numbers of each tile, in grid order. */
    private static List<String> tiles(ClientDashboardPanel dashboard) {
        List<String> values = new ArrayList<>();
        for (DashboardSSIDDataPanel panel : panels(dashboard)) {
            // Each tile's content is a GridLayout. getComponent(column, row) at (0,0) and (1,0)
            // gives the two labels of its first row.
            GridLayout numbers = (GridLayout) panel.getContent();
            values.add(((Label) numbers.getComponent(0, 0)).getValue());
            values.add(((Label) numbers.getComponent(1, 0)).getValue());
        }
        return values;
    }

    private static List<DashboardSSIDDataPanel> panels(ClientDashboardPanel dashboard) {
        // find returns the dashboard's GridLayout. The cast fails if any cell holds something
        // other than a DashboardSSIDDataPanel.
        GridLayout grid = find(dashboard, GridLayout.class);
        return StreamSupport.stream(grid.spliterator(), false).map(DashboardSSIDDataPanel.class::cast).collect(Collectors.toList());
    }

    private static NbiNameDomain lobby() {
        // SSID Lobby in domain root, matching the accounting records the tiles are checked
        // against.
        NbiNameDomain ssid = new NbiNameDomain();
        ssid.setName("Lobby");
        ssid.setDomain("root");
        return ssid;
    }
}
