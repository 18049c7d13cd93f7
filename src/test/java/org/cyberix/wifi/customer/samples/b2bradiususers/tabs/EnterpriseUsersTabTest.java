package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextField;

/**
 * 6.8.1 with 6.8.12: an Enterprise user is added, listed, edited and deleted in the B2B users tab; an empty login
 * and a password against the operator's policy are refused.
 */
class EnterpriseUsersTabTest extends B2BUi {

    @Test
    void addEditDeleteEnterpriseUser() throws Exception {
        signIn();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        RadiusUsersGrid grid = find(tab, RadiusUsersGrid.class);
        String login = "j15ent" + System.nanoTime() % 100000;

        button(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "first@example.com");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("first@example.com", rows(grid).get(login).getItemProperty("email").getValue());

        clickLogin(grid, login);
        assertEquals(login, ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId())).getValue());
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "second@example.com");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("second@example.com", rows(grid).get(login).getItemProperty("email").getValue());

        select(grid, login);
        button(tab, Msg.getMessage("view.button.delete.title")).click();
        confirm();
        assertFalse(rows(grid).containsKey(login));
    }

    @Test
    void emptyLoginIsRefused() throws Exception {
        signIn();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        button(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId())).getComponentError(),
                "the dialog stays open with the login marked");
        assertFalse(rows(find(tab, RadiusUsersGrid.class)).containsKey(""));
    }

    @Test
    void passwordPolicyIsEnforced() throws Exception {
        signIn();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        String login = "j15pwd" + System.nanoTime() % 100000;
        button(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        for (String bad : new String[] {"abc", "пароль123"}) {
            fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, bad);
            ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
            assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).getComponentError(), bad);
        }
        assertFalse(rows(find(tab, RadiusUsersGrid.class)).containsKey(login));

        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_GEN_PASSWORD.getId())).click();
        String generated = ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).getValue();
        assertTrue(generated.length() >= 4, generated);
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertTrue(rows(find(tab, RadiusUsersGrid.class)).containsKey(login), "a generated password passes the policy");
    }

    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }
}
