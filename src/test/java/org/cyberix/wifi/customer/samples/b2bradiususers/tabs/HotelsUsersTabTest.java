/*
 * Adds a hotel guest with a login and a surname, edits the surname after reopening the guest from
 * the grid, and deletes it. The surname is checked through the grid's family column each time.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextField;

/** A hotel guest (PMS user) is added in the Hotels tab, listed, edited and deleted. */
class HotelsUsersTabTest extends B2BUi {

    @Test
    void addEditDeleteHotelGuest() throws Exception {
        signInAdmin();
        HotelsUsersTab tab = new HotelsUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        String login = "j15room" + System.nanoTime() % 100000;

        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId())).setValueAsSingleString("root");
        // The domain was set through a plain domain widget that takes a single string; the surname
        // shows in the grid under the family property.
        fill(DomId.EDIT_WIFI_USERS_DIALOG_SURNAME, "Ivanov");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("Ivanov", rows(grid).get(login).getItemProperty("family").getValue());

        // Clicking the login reopens the saved guest for editing.
        clickLogin(grid, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_SURNAME, "Petrov");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("Petrov", rows(grid).get(login).getItemProperty("family").getValue());

        // Deletion works on the selection and waits for confirmation.
        select(grid, login);
        shownButton(tab, Msg.getMessage("view.button.delete.title")).click();
        confirm();
        assertFalse(rows(grid).containsKey(login));
    }

    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }
}
