/*
 * Creates two hotspot users, each with one accounting session that differs only in its os field.
 * The filter dialog of a HotspotUsersTab is then opened three times, each time setting one filter
 * field and clearing the one before. Results are compared only for logins ending with this run's
 * number, so other users in the list do not change them.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.HotspotUsersTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

/**
 * The users list is filtered by the RADIUS statistic fields: device OS of the last session, login, creation date;
 * the ✕ beside the filter link shows the whole list again.
 */
class RadstatFilterDialogTest extends B2BUi {

    @Test
    void filtersByOsLoginAndCreateDate() throws Exception {
        signInAdmin();
        // A suffix of 0 to 99999 is shared by both logins so that mine can pick them out.
        String n = String.valueOf(System.nanoTime() % 100000);
        user("j15and" + n, "Android");
        user("j15ios" + n, "iOS");
        HotspotUsersTab tab = new HotspotUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);

        filter(tab);
        ((ComboBox) inWindow("os-combobox")).setValue("Android");
        apply();
        // Only the user whose session reported Android is left.
        assertEquals(List.of("j15and" + n), mine(grid, n));

        filter(tab);
        ((ComboBox) inWindow("os-combobox")).setValue(null);
        ((TextField) inWindow("login-text-field")).setValue("j15ios" + n);
        apply();
        assertEquals(List.of("j15ios" + n), mine(grid, n));

        filter(tab);
        ((TextField) inWindow("login-text-field")).setValue("");
        // 2 * 86,400,000 ms puts the start two days ahead, after both users were created just now,
        // so neither is shown.
        find(DateField.class).setValue(new Date(System.currentTimeMillis() + 2 * 86_400_000L));
        apply();
        assertEquals(List.of(), mine(grid, n), "created before the start day");

        ((Button) byIdShown(tab, "clear-filter-button")).click();
        // The ✕ brings both users back, in sorted order.
        assertEquals(List.of("j15and" + n, "j15ios" + n), mine(grid, n), "the filter cleared by its ✕");
    }

    /** A hotspot user whose last session was from a phone with the OS. */
    private static void user(String login, String os) throws Exception {
        User user = new User(User.Category.hotspot);
        user.setName(login);
        user.setDomain("root");
        user.setPwd("123456");
        // Saved in add mode with a null first argument, in the root domain.
        WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
        // The session started five minutes ago and has no stop, so it is the user's last session
        // and carries the os being filtered.
        NbiStandIn.get().addAccounting(new JSONObject(Map.ofEntries(Map.entry("user", login), Map.entry("domain", "root"),
                Map.entry("apDomain", "root"), Map.entry("ssid", "Guest"), Map.entry("ssidDomain", "root"),
                Map.entry("apMac", "A8:F9:4B:10:00:03"), Map.entry("nasIp", "10.10.1.3"), Map.entry("mac", "5C:70:A3:00:16:01"),
                Map.entry("start", "-PT5M"), Map.entry("in", 1000), Map.entry("out", 1000), Map.entry("devType", "smartphone"),
                Map.entry("os", os))));
    }

    private static void filter(HotspotUsersTab tab) {
        ((Button) byIdShown(tab, "set-filter-button")).click();
    }

    private static void apply() {
        ((Button) inWindow("radstat-filter-dialog-apply")).click();
    }

    private static List<String> mine(RadiusUsersGrid grid, String n) {
        // Sorting makes the comparison independent of the grid's row order.
        return rows(grid).keySet().stream().filter(login -> login.endsWith(n)).sorted().collect(Collectors.toList());
    }
}
