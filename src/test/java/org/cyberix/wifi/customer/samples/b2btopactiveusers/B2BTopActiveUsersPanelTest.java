/*
 * Checks the top active users panel against accounting added through NbiStandIn. The first test
 * saves an enterprise user, reports an open session, opens the panel for the enterprise category
 * and runs the group operations from the menu bar. After each operation it reloads the user to
 * read the block flag or the deactivation end. The second test reports one session per category
 * and expects the panel built for hotspot and bras to list only those two. Each call of top clicks
 * reload and refetches, so selections use items from the latest reload.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.data.provider.Query;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.ComboBox;

/**
 * An Enterprise user with an open session shows in the top active users with its traffic;
 * the group operations deactivate and disconnect it, activate it again and deactivate it for a time.
 * The Hotspot tab lists hotspot and BRAS users, not Enterprise ones.
 */
class B2BTopActiveUsersPanelTest extends B2BUi {

    @Test
    void topUserIsListedAndGroupOperationsApply() throws Exception {
        signInAdmin();
        // The nanoTime suffix of up to five digits makes the login differ from one run to the
        // next.
        String login = "j15top" + System.nanoTime() % 100000;
        User user = new User(User.Category.enterprise);
        user.setName(login);
        user.setDomain("root");
        user.setPwd("Secret-123");
        // The user must be saved before group operations can change it and before reloadUser can
        // read it back.
        WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
        // 7000000000 in plus the fixed 1000000000 out gives the 8000000000 total checked below.
        // This exceeds the int range, hence long and BigInteger.
        session(login, "enterprise", 7000000000L);

        B2BTopActiveUsersPanel panel = new B2BTopActiveUsersPanel(TabManId.b2bRadiusUsersTopActiveEnterprise,
                "topActiveUsersEnterprise", "Top", true, User.Category.enterprise);
        UI.getCurrent().setContent(panel);
        ActiveUserItem item = top(panel, login);
        assertEquals(BigInteger.valueOf(8000000000L), item.getOctetsTotal());
        // Position 1 holds only if no other reported session has more traffic than this one.
        assertEquals(1L, item.getTopPosition(), "the biggest user is first");

        // Group operations act on the grid selection, so an item must be selected before the
        // command runs.
        findShown(panel, B2BTopActiveUsersGrid.class).getGrid().select(item);
        command(panel, "b2bTopActiveUsers.deactivateAll");
        assertTrue(WiFiUsersEditLogic.reloadUser(user).getBlock());

        // A fresh item from a new reload is selected instead of the one used before.
        findShown(panel, B2BTopActiveUsersGrid.class).getGrid().select(top(panel, login));
        command(panel, "b2bTopActiveUsers.activateAll");
        assertFalse(WiFiUsersEditLogic.reloadUser(user).getBlock());

        findShown(panel, B2BTopActiveUsersGrid.class).getGrid().select(top(panel, login));
        command(panel, "b2bTopActiveUsers.tempBlock");
        // The temporary block opens a dialog. The test picks the first relative time offset and
        // confirms with the block button, after which the user must have a deactivation end.
        TemporaryDeactivatingDialog dialog = window(TemporaryDeactivatingDialog.class);
        ComboBox relative = findShown(dialog, ComboBox.class);
        relative.setValue(TemporaryDeactivatingDialog.TimeOffsetItem.values()[0]);
        shownButton(dialog, Msg.getMessage("b2bTopActiveUsers.block")).click();
        assertNotNull(WiFiUsersEditLogic.reloadUser(user).getDeactivationUntil());
    }

    @Test
    void hotspotTabListsHotspotAndBrasUsersOnly() throws Exception {
        signInAdmin();
        // One shared suffix lets the filter below ignore users reported by other tests or runs.
        String n = String.valueOf(System.nanoTime() % 100000);
        session("j15hs" + n, "hotspot", 1000);
        session("j15br" + n, "bras", 1000);
        session("j15en" + n, "enterprise", 1000);
        B2BTopActiveUsersPanel panel = new B2BTopActiveUsersPanel(TabManId.b2bRadiusUsersTopActiveHotspot,
                "topActiveUsersHotspot", "Top", false, User.Category.hotspot, User.Category.bras);
        // The list is sorted, so the bras login comes before the hotspot one; the enterprise login
        // must be missing.
        assertEquals(List.of("j15br" + n, "j15hs" + n), top(panel).stream().map(ActiveUserItem::getUsername)
                .filter(u -> u.endsWith(n)).sorted().collect(Collectors.toList()));
    }

    /** The NAS reports an open session of the user with this much traffic in. */
    private static void session(String login, String category, long in) {
        // The session is given a start of -PT5M and no stop. category and ssidType both take the
        // given category, and in varies while out is always 1000000000.
        NbiStandIn.get().addAccounting(new JSONObject(Map.ofEntries(Map.entry("user", login), Map.entry("domain", "root"),
                Map.entry("category", category), Map.entry("apDomain", "root"), Map.entry("ssid", "Office"),
                Map.entry("ssidDomain", "root"), Map.entry("ssidType", category), Map.entry("apMac", "A8:F9:4B:10:00:01"),
                Map.entry("nasIp", "10.10.1.2"), Map.entry("mac", "00:1A:2B:3C:4D:99"), Map.entry("start", "-PT5M"),
                Map.entry("in", in), Map.entry("out", 1000000000L))));
    }

    /** Reloads as the reload button does; the listed users. */
    private static List<ActiveUserItem> top(B2BTopActiveUsersPanel panel) {
        // Clicks reload in the panel's buttons layout, then fetches every row from the grid's data
        // provider with an unbounded query.
        shownButton(findShown(panel, ButtonsLayout.class), Msg.getMessage("view.users.button.reload")).click();
        return findShown(panel, B2BTopActiveUsersGrid.class).getGrid().getDataProvider().fetch(new Query<>()).collect(Collectors.toList());
    }

    /**
     * Fails with an AssertionError naming the login when it is missing, so the message shows which
     * user was absent.
     */
    private static ActiveUserItem top(B2BTopActiveUsersPanel panel, String login) {
        return top(panel).stream().filter(i -> login.equals(i.getUsername())).findFirst()
                .orElseThrow(() -> new AssertionError(login + " not listed"));
    }

    /** Runs the group operation with the label key from the panel's menu. */
    private static void command(B2BTopActiveUsersPanel panel, String key) {
        // The group operations are the children of the menu bar's first item and are matched by
        // localized caption; changing a message text breaks this lookup.
        MenuBar.MenuItem item = findShown(panel, MenuBar.class).getItems().get(0).getChildren().stream()
                .filter(i -> Msg.getMessage(key).equals(i.getText())).findFirst().orElseThrow();
        // The command is invoked directly with its own item, as a menu click would do.
        item.getCommand().menuSelected(item);
    }
}
