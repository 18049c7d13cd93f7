/*
 * Checks the filter of the users sessions panel. Two sessions of one generated login are reported.
 * The panel is then queried by login, by a lower-case hyphenated MAC, with the SSID type set to
 * enterprise, and with a MAC that is too short. The macs helper clicks reload and reads the MAC
 * column from the grid's container, so each query needs its own macs call.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.v7.data.Container;

/** A user's sessions are listed by login, by MAC (either separator) and by SSID type; a bad MAC is an error. */
class B2BUsersSessionsPanelTest extends B2BUi {

    @Test
    void sessionsByLoginMacAndSsidType() throws Exception {
        signInAdmin();
        // The login is 7913 followed by seven digits from nanoTime, zero-padded, so it always has
        // eleven characters.
        String login = "7913" + String.format("%07d", System.nanoTime() % 10000000);
        // The first session has a stop and the second an empty one, so a finished session and an
        // open one must both be listed.
        session(login, "5C:70:A3:00:15:01", "-PT20M", "-PT10M");
        session(login, "5C:70:A3:00:15:02", "-PT5M", "");

        B2BUsersSessionsPanel panel = new B2BUsersSessionsPanel();
        LoginOrMACWidget filter = findShown(panel, LoginOrMACWidget.class);
        filter.getValueField().setValue(login);
        assertEquals(List.of("5C:70:A3:00:15:01", "5C:70:A3:00:15:02"), macs(panel));

        filter.getTypeCombo().select(UserFilterType.mac);
        // Lower-case letters with hyphens must still match the stored colon-separated MAC.
        filter.getValueField().setValue("5c-70-a3-00-15-02");
        assertEquals(List.of("5C:70:A3:00:15:02"), macs(panel));

        findShown(panel, SsidTypeWidget.class).getSelect().select(SsidType.enterprise);
        // The sessions set no ssidType, and the enterprise filter leaves none of them.
        assertEquals(List.of(), macs(panel));

        // The SSID type filter stays set. An incomplete MAC fails at reload with an
        // IllegalArgumentException carrying the localized message.
        filter.getValueField().setValue("5c-70-a3");
        assertEquals(Msg.getMessage("b2bUsersSessions.incorrectMAC"),
                assertThrows(IllegalArgumentException.class, () -> macs(panel)).getMessage());
    }

    /** The NAS reports a hotspot session of the user. */
    private static void session(String login, String mac, String start, String stop) {
        // The session map gives no category or ssidType, only the login, MAC, times and fixed
        // traffic.
        NbiStandIn.get().addAccounting(new JSONObject(Map.ofEntries(Map.entry("user", login), Map.entry("domain", "root"),
                Map.entry("apDomain", "root"), Map.entry("ssid", "Guest"), Map.entry("ssidDomain", "root"),
                Map.entry("apMac", "A8:F9:4B:10:00:03"), Map.entry("nasIp", "10.10.1.3"), Map.entry("mac", mac),
                Map.entry("start", start), Map.entry("stop", stop), Map.entry("in", 100000), Map.entry("out", 200000))));
    }

    /** Reloads as the reload button does; the MACs of the listed sessions. */
    private static List<String> macs(B2BUsersSessionsPanel panel) {
        shownButton(findShown(panel, ButtonsLayout.class), Msg.getMessage("view.users.button.reload")).click();
        B2BUsersSessionsGrid grid = findShown(panel, B2BUsersSessionsGrid.class);
        Container.Indexed c = grid.getContainerDataSource();
        // Rows are read by index through the container, and each MAC property is cast to String.
        return c.getItemIds(0, c.size()).stream().map(id -> (String) c.getItem(id).getItemProperty(UserSessionItem.USER_MAC).getValue())
                .collect(Collectors.toList());
    }
}
