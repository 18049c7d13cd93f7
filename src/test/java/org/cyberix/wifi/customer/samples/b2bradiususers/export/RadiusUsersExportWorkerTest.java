/*
 * Seeds two users with the same random suffix, one enterprise and one hotspot, and searches the
 * Enterprise users tab for that suffix. It then exports the tab and checks that the CSV holds the
 * enterprise row, with its login, domain and email in place, and no trace of the hotspot user.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.export;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.EnterpriseUsersTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.junit.jupiter.api.Test;

/** The Enterprise users tab exports the users it finds to CSV, one line each, without the users of other categories. */
class RadiusUsersExportWorkerTest extends B2BUi {

    @Test
    void exportsTheTabsUsers() throws Exception {
        signInAdmin();
        // A suffix from 0 to 99999 keeps the logins new on each run, and both logins contain it,
        // so one search matches both.
        String n = String.valueOf(System.nanoTime() % 100000);
        save("j15exp" + n, User.Category.enterprise, "exp" + n + "@example.com");
        save("j15hot" + n, User.Category.hotspot, "");
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        search(tab, n);

        String csv = export(tab, tab.getName());
        assertTrue(csv.lines().anyMatch(l -> l.startsWith("j15exp" + n + ";root;") && l.contains(";exp" + n + "@example.com;")), csv);
        assertFalse(csv.contains("j15hot" + n), csv);
    }

    private static void save(String login, User.Category category, String email) throws Exception {
        User user = new User(category);
        user.setName(login);
        user.setDomain("root");
        user.setPwd("Secret-123");
        user.setEmail(email);
        // Saves directly through the edit logic in add mode rather than through a dialog, so the
        // test depends only on search and export.
        WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
    }
}
