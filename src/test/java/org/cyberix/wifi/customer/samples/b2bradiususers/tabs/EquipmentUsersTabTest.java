/*
 * Adds an equipment device with one MAC through the dialog, then copies it under a new login and
 * password. It checks that the MAC list appears in both the copy dialog and the saved copy, then
 * deletes both devices at once. MACs are read from the ListGrid inside the open dialog.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.ListGrid;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextField;

/** An equipment device with a MAC is added, copied under a new login, listed and deleted. */
class EquipmentUsersTabTest extends B2BUi {

    @Test
    void addCopyDeleteDeviceWithMac() throws Exception {
        signInAdmin();
        EquipmentUsersTab tab = new EquipmentUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        String login = "j15dev" + System.nanoTime() % 100000;

        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        ((Button) inWindow(DomId.BUTTON_ADD.getId())).click();
        // The dialog's add button, clicked just before, created an empty MAC row, which is filled
        // here as the first ListGrid entry.
        find(ListGrid.class).getGridMacs().get(0).setMacs("00:1A:2B:3C:4D:77");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertTrue(rows(grid).containsKey(login));

        select(grid, login);
        // Copy acts on the selected row and opens a dialog prefilled from it, including the MAC
        // list; the login and password are replaced to make a distinct device.
        shownButton(tab, Msg.getMessage("view.button.copy.title")).click();
        assertEquals(List.of("00:1A:2B:3C:4D:77"), macs());
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login + "c");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-456");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertTrue(rows(grid).containsKey(login + "c"));

        clickLogin(grid, login + "c");
        // Reopening the copy shows that the MAC was saved with it, not only shown in the copy
        // dialog.
        assertEquals(List.of("00:1A:2B:3C:4D:77"), macs());
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId())).click();

        // Both rows are selected so that one delete and one confirmation remove them together.
        select(grid, login);
        select(grid, login + "c");
        shownButton(tab, Msg.getMessage("view.button.delete.title")).click();
        confirm();
        assertFalse(rows(grid).containsKey(login));
        assertFalse(rows(grid).containsKey(login + "c"));
    }

    private static List<String> macs() {
        // One string per MAC row of the dialog's ListGrid, in grid order.
        return find(ListGrid.class).getGridMacs().stream().map(Macs::getMacs).collect(Collectors.toList());
    }

    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }
}
