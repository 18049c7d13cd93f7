package org.cyberix.wifi.customer.samples.b2baccesspoints;

import static org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.server.StreamResource;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

/**
 * The access points (all and problem ones) with their status, users and
 * monitoring graphs, the offices' integral status, and their exports; the access points are those
 * the accounting records of the NBI name.
 */
class B2BAccessPointsTabTest extends AppTestBase {

    /** An access point of the root domain with one session through it, open or ended an hour ago. */
    static String accessPoint(boolean online) {
        // The last two octets are the first two hex characters of two random UUIDs, upper-cased,
        // giving for example A8:F9:4B:16:3F:C0, so each call most likely makes a new access point.
        String mac = "A8:F9:4B:16:" + UUID.randomUUID().toString().substring(0, 2).toUpperCase() + ":"
                + UUID.randomUUID().toString().substring(0, 2).toUpperCase();
        JSONObject session = new JSONObject().put("user", "j16-" + UUID.randomUUID()).put("domain", "root")
                .put("apDomain", "root").put("ssid", "Guest").put("ssidDomain", "root").put("apMac", mac).put("nasIp", "10.16.0.1")
                .put("mac", "5C:70:A3:16:00:02").put("start", "-PT3H").put("in", 4000000).put("out", 6000000);
        // An offline point gets a stop an hour ago added to the same object; an online one has no
        // stop, so its session stays open.
        NbiStandIn.get().addAccounting(online ? session : session.put("stop", "-PT1H"));
        return mac;
    }

    /**
     * Signs in on the main UI on every call, then opens the access points view and returns its tab
     * of the requested class.
     */
    static <T extends B2BAccessPointsTab> T tab(Class<T> type) throws Exception {
        signInOnMainUi("admin", "admin");
        return open(TabManType.b2bAccessPointsView.name(), type);
    }

    /** The rows the tab shows after a search. */
    static List<Item> search(B2BAccessPointsTab tab, String text) {
        // The search field is found by its localized prompt, and orElseThrow fails the test if no
        // field has that prompt.
        components(tab).filter(TextField.class::isInstance).map(TextField.class::cast)
                .filter(f -> Msg.getMessage("view.lightui.users.search").equals(f.getInputPrompt())).findFirst().orElseThrow()
                .setValue(text);
        // All rows, indices 0 up to size, are read after setValue has applied the search.
        Container.Indexed rows = tab.grid.getContainerDataSource();
        return rows.getItemIds(0, rows.size()).stream().map(rows::getItem).collect(Collectors.toList());
    }

    /** The cell's text without the graph icon. */
    static String text(Item row, String column) {
        Object value = row.getItemProperty(column).getValue();
        // Removes every tag run that ends in a closing span, so "<span class='g'>x</span>5"
        // becomes "5"; a null cell stays null.
        return value == null ? null : value.toString().replaceAll("<[^>]*>[^<]*</span>", "");
    }

    static String style(Item row, String column) {
        // Only works on status cells, since the cast fails for any value that is not a
        // StyledValue.
        return ((StyledValue<?>) row.getItemProperty(column).getValue()).getStyle();
    }

    /** The counts the regular tab shows above its list: the total, then the problem ones. */
    static List<Long> totals(B2BAccessPointsTab tab) {
        // One value per SummaryPanel, in the order the panels appear; each label must parse as a
        // long.
        return components(tab).filter(SummaryPanel.class::isInstance).map(SummaryPanel.class::cast)
                .map(p -> Long.valueOf(p.getValueLabel().getValue())).collect(Collectors.toList());
    }

    @Test
    void allAccessPointsShowTheirStatusUsersAndTotals() throws Exception {
        String up = accessPoint(true);
        String down = accessPoint(false);
        B2BAccessPointsRegularTab tab = tab(B2BAccessPointsRegularTab.class);

        List<Item> rows = search(tab, up);
        assertEquals(1, rows.size());
        assertEquals("root", text(rows.get(0), B2BAccessPointsGrid.COLUMN_DOMAIN));
        // The point with an open session shows green and one user.
        assertEquals("grid-cell-green", style(rows.get(0), B2BAccessPointsGrid.COLUMN_STATUS_BALL));
        assertEquals("1", text(rows.get(0), B2BAccessPointsGrid.COLUMN_USERS));

        rows = search(tab, down);
        // The point whose session ended shows red, no users, and a downtime text.
        assertEquals("grid-cell-red", style(rows.get(0), B2BAccessPointsGrid.COLUMN_STATUS_BALL));
        assertEquals("0", text(rows.get(0), B2BAccessPointsGrid.COLUMN_USERS));
        assertTrue(!text(rows.get(0), B2BAccessPointsGrid.COLUMN_DOWNTIME).isEmpty(), "down since the session ended");

        List<Long> before = totals(tab);
        accessPoint(false);
        tab.reload();
        // Another offline point raises both the total and the problem count by one; the counts are
        // compared with their earlier values because other tests' points are counted too.
        assertEquals(List.of(before.get(0) + 1, before.get(1) + 1), totals(tab));
    }

    @Test
    void problemAccessPointsAreTheUnavailableOnesAndLeadToTheirDomainInTheFullList() throws Exception {
        String up = accessPoint(true);
        String down = accessPoint(false);
        B2BAccessPointsProblemTab tab = tab(B2BAccessPointsProblemTab.class);

        // A point with an open session is not a problem point, so the problem tab finds nothing
        // for it.
        assertEquals(0, search(tab, up).size());
        List<Item> rows = search(tab, down);
        assertEquals(1, rows.size());

        click(tab.grid, rows.get(0), B2BAccessPointsGrid.COLUMN_DOMAIN);
        // Clicking the domain cell switches the parent TabSheet to the full list with its domain
        // filter set to the clicked domain.
        B2BAccessPointsRegularTab all = (B2BAccessPointsRegularTab) ((com.vaadin.ui.TabSheet) tab.getParent()).getSelectedTab();
        assertEquals("root", all.getTopPanel().getDomainWidget().getValueForNbiRequest());
    }

    /**
     * Finds the row's id by identity (==), so the row must come from the container as it is now,
     * and it builds the click event and calls the listeners directly.
     */
    static void click(B2BAccessPointsGrid grid, Item row, String column) {
        Object id = grid.getContainerDataSource().getItemIds().stream()
                .filter(i -> grid.getContainerDataSource().getItem(i) == row).findFirst().orElseThrow();
        ItemClickEvent event = new ItemClickEvent(grid, row, id, column, new MouseEventDetails());
        grid.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(event));
    }

    @Test
    void graphsOfAnAccessPointAreDrawnFromItsSessions() throws Exception {
        SettingsModel settings = App.getInstance().getSettings();
        String icmp = settings.get("ping.icmp.enabled");
        // The old value is kept and put back in finally, so a failed run does not leave ICMP ping
        // on for later tests.
        settings.set("ping.icmp.enabled", "true");
        try {
            String up = accessPoint(true);
            B2BAccessPointsRegularTab tab = tab(B2BAccessPointsRegularTab.class);
            Item row = search(tab, up).get(0);
            // Both the name cell and the users cell open a graph dialog, and each is checked the
            // same way.
            for (String column : List.of(B2BAccessPointsGrid.COLUMN_NAME, B2BAccessPointsGrid.COLUMN_USERS)) {
                click(tab.grid, row, column);
                // Reducing to the last element takes the window opened last, which is the graph
                // dialog.
                Window dialog = UI.getCurrent().getWindows().stream().reduce((a, b) -> b).orElseThrow();
                Embedded graph = components(dialog).filter(Embedded.class::isInstance).map(Embedded.class::cast).findFirst().orElseThrow();
                // The image is read anew from the resource's stream source, so it shows what the
                // server draws now.
                BufferedImage image = ImageIO.read(((StreamResource) graph.getSource()).getStreamSource().getStream());
                assertEquals(600, image.getWidth());
                // the last of the 24 bars (now) stands: the session is open
                assertNotEquals(0xFFFFFF, image.getRGB(20 + 23 * 23 + 5, 275) & 0xFFFFFF, column);

                // drawn again for the last two hours
                components(dialog).filter(ComboBox.class::isInstance).map(ComboBox.class::cast)
                        .filter(box -> box.containsId(DataTimePeriod.LAST_2_HOURS)).findFirst().orElseThrow()
                        .setValue(DataTimePeriod.LAST_2_HOURS);
                // The reload button is found by its localized caption and clicked to redraw for
                // the chosen period.
                components(dialog).filter(Button.class::isInstance).map(Button.class::cast)
                        .filter(b -> Msg.getMessage("view.users.button.reload").equals(b.getCaption())).findFirst().orElseThrow().click();
                image = ImageIO.read(((StreamResource) graph.getSource()).getStreamSource().getStream());
                // The sample point is x = 20 + 23 * 23 + 5 = 554, y = 275; masking with 0xFFFFFF
                // drops getRGB's alpha byte, so only a white pixel equals 0xFFFFFF.
                assertNotEquals(0xFFFFFF, image.getRGB(20 + 23 * 23 + 5, 275) & 0xFFFFFF, column);
                // The dialog is closed so that the next column's lookup of the last window finds
                // its own dialog.
                dialog.close();
            }
        } finally {
            settings.set("ping.icmp.enabled", icmp);
        }
    }

    @Test
    void officeStatusCountsTheAvailableAndUnavailableAccessPointsOfTheOffice() throws Exception {
        signInOnMainUi("admin", "admin");
        B2BDomainsIntegralStatusTab tab = open(TabManType.b2bAccessPointsView.name(), B2BDomainsIntegralStatusTab.class);
        Table table = components(tab).filter(Table.class::isInstance).map(Table.class::cast).findFirst().orElseThrow();
        // The integral status table is keyed by domain name, and its counts are read as Long.
        Item root = table.getItem("root");
        long total = (Long) root.getItemProperty("total").getValue();
        long red = (Long) root.getItemProperty("red").getValue();

        accessPoint(true);
        accessPoint(false);
        tab.reload();
        root = table.getItem("root");
        // One online and one offline point raise root's total by two and its red count by one.
        assertEquals(total + 2, root.getItemProperty("total").getValue());
        assertEquals(red + 1, root.getItemProperty("red").getValue());

        String csv = new String(exportOnMainUi(tab, "domain_integral"), StandardCharsets.UTF_8);
        // The export must have a root line that already shows the new total.
        assertTrue(csv.lines().anyMatch(line -> line.contains("root") && line.contains(String.valueOf(total + 2))), csv);
    }

    @Test
    void accessPointsAreExported() throws Exception {
        String down = accessPoint(false);
        B2BAccessPointsRegularTab tab = tab(B2BAccessPointsRegularTab.class);
        // The search narrows the list to the one point, so the export that follows it is a header
        // and one row.
        search(tab, down);
        String csv = new String(exportOnMainUi(tab, B2BAccessPointsRegularTab.TAB_NAME), StandardCharsets.UTF_8);
        List<String> lines = csv.lines().collect(Collectors.toList());
        assertEquals(2, lines.size(), csv);
        assertTrue(lines.get(1).contains(down) && lines.get(1).contains("root"), csv);
    }
}
