/*
 * Switches the appsList tab through the tab manager's tree table as an admin would. The switch is
 * then checked in TabRepository, in the tabs table via JdbcTemplate, and in the tabs PcrfView
 * builds. Each test switches the tab back off in finally, so the first assertion's starting state
 * (tab off) holds for later runs. The second test signs in a new operator whose role grants only
 * the macs right and expects the tab to stay hidden from them.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.appslist.AppsListPanel;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.pcrf.PcrfView;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.CheckBox;

/**
 * The tab manager switches a tab on (kept in the tabs table, shown in its view) and off.
 */
class TabManPanelTest extends AppTestBase {

    /**
     * Spring injects the template; it reads the tabs table directly to confirm that the save
     * reached the database.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /** Ticks or unticks the tab's box and saves, as the admin does. */
    private static void switchTab(TabManId tab, boolean on) {
        // Builds a new panel on each call, so its rows show what is saved at that moment.
        TabManPanel panel = new TabManPanel();
        TabManagerTreeTable table = find(panel, TabManagerTreeTable.class);
        // Finds the row whose tab column, named by a localized message, holds the tab's label, and
        // fails if the tab is not listed.
        Object row = table.getItemIds().stream().filter(id -> tab.getLabel().equals(
                table.getItem(id).getItemProperty(Msg.getMessage("view.debug.manage.table.column.tab")).getValue()))
                .findFirst().orElseThrow();
        ((CheckBox) table.getItem(row).getItemProperty(Msg.getMessage("view.debug.manage.table.column.exist")).getValue())
                .setValue(on);
        // The exist column's value is the CheckBox itself; ticking it has no effect until the Save
        // button, found by its localized caption, is clicked.
        findAll(panel, Button.class).stream().filter(b -> Msg.getMessage("view.debug.manage.save").equals(b.getCaption()))
                .findFirst().orElseThrow().click();
    }

    @Test
    void tabIsSwitchedOnAndOff() throws Exception {
        signInAdmin();
        // The tab must start switched off.
        assertFalse(TabRepository.getInstance().get(TabManId.appsList).isExist());
        try {
            switchTab(TabManId.appsList, true);
            assertTrue(TabRepository.getInstance().get(TabManId.appsList).isExist());
            // The stored flag is read by the tab's id string appsList.
            assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT exist FROM tabs WHERE tab = ?", Boolean.class, "appsList"));
            assertTrue(new PcrfView().getTabs().stream().anyMatch(AppsListPanel.class::isInstance));
        } finally {
            switchTab(TabManId.appsList, false);
        }
        // After the switch off, a new PcrfView no longer builds the apps list tab.
        assertFalse(new PcrfView().getTabs().stream().anyMatch(AppsListPanel.class::isInstance));
    }

    @Test
    void appsListTabNeedsItsOwnReadRight() throws Exception {
        // nanoTime suffixes keep the role and the login unique across runs.
        String role = "macsonly" + System.nanoTime();
        String login = "op" + System.nanoTime();
        signInAdmin();
        // The role grants the root domain and the macs tab right, but no right for appsList.
        CurrentUserPort.get().createAuthRole(role, List.of(Tools.createAttr("Cyberix-Domain", "=", "root"),
                Tools.createAttr(TabManId.macs.getId(), "=", "1")));
        CurrentUserPort.get().createAuthUser(login, role, List.of(Tools.createAttr("Cleartext-Password", ":=", "secret-1"),
                Tools.createAttr("Cyberix-Domain", "=", "root")));
        try {
            switchTab(TabManId.appsList, true);
            signInAdmin(login, "secret-1");
            // The tab is switched on, yet the operator does not see it, because their role lacks
            // its right.
            assertFalse(new PcrfView().getTabs().stream().anyMatch(AppsListPanel.class::isInstance));
        } finally {
            // Signs the admin back in first, so switching the tab off and deleting the user and
            // role run under the admin.
            signInAdmin();
            switchTab(TabManId.appsList, false);
            CurrentUserPort.get().deleteAuthUser(List.of(login));
            CurrentUserPort.get().deleteAuthRole(List.of(role));
        }
    }
}
