/*
 * Adds a phone-number hotspot user and a BRAS user from the tab's two add buttons, which are found
 * by DOM id rather than caption. It then checks the phone and category columns, edits the phone
 * and deletes both users with one confirm.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextField;

/** A hotspot user and a BRAS user are added in the Hotspot users tab, listed with their category, edited and deleted. */
class HotspotUsersTabTest extends B2BUi {

    @Test
    void addEditDeleteHotspotAndBrasUsers() throws Exception {
        signInAdmin();
        HotspotUsersTab tab = new HotspotUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        // Builds an 11-digit login from 7912 and the nanosecond time modulo 10000000, zero-padded
        // to 7 digits, so a remainder of 4821 gives 79120004821.
        String phone = "7912" + String.format("%07d", System.nanoTime() % 10000000);
        String bras = "j15bras" + System.nanoTime() % 100000;

        ((Button) byIdShown(tab, "hotspot-users-tab-add-button")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, phone);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "123456");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        // The phone field takes the login with a leading plus.
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PHONE, "+" + phone);
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();

        ((Button) byIdShown(tab, "hotspot-users-tab-add-bras-button")).click();
        // The BRAS dialog takes a plain domain widget, where the hotspot dialog takes a
        // domain-or-SSID widget.
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, bras);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId())).setValueAsSingleString("root");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();

        assertEquals("+" + phone, rows(grid).get(phone).getItemProperty("phone").getValue());
        // The category column holds the category's URL value, not its name.
        assertEquals(org.cyberix.wifi.customer.samples.data.User.Category.bras.getUrl(),
                rows(grid).get(bras).getItemProperty("category").getValue());

        // The phone user stays keyed by its login after its phone field changes.
        clickLogin(grid, phone);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PHONE, "+79000000001");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("+79000000001", rows(grid).get(phone).getItemProperty("phone").getValue());

        // Both selected users go with one delete and one confirmation.
        select(grid, phone);
        select(grid, bras);
        ((Button) byIdShown(tab, "hotspot-users-tab-del-button")).click();
        confirm();
        assertFalse(rows(grid).containsKey(phone));
        assertFalse(rows(grid).containsKey(bras));
    }

    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }
}
