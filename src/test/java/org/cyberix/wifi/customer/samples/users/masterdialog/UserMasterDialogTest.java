/*
 * Creates enterprise users through WiFiUsersEditLogic and drives the Enterprise users tab and its
 * dialogs by DomId. The first test adds a session in NbiStandIn and opens the user's statistics
 * and devices. It then saves a traffic limit in the limits tab and reopens the user to read the
 * limit back. The second test checks lookup by the id login||domain. The third adds a tariff in a
 * TariffPanel, picks it for a new user in the add dialog, and reads the tariff name in the grid.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.EnterpriseUsersTab;
import org.cyberix.wifi.customer.samples.bras.BrasServiceUnitField;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.tariff.TariffPanel;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.WifiUserDevicesDialog;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

/**
 * The user dialog of an Enterprise user shows its statistics and devices from its sessions, and its
 * limits tab keeps a traffic limit; a tariff added in the Tariffs tab can be chosen for a new user.
 */
class UserMasterDialogTest extends B2BUi {

    @Test
    void statisticsDevicesAndLimits() throws Exception {
        signInAdmin();
        // At most five digits of nanoTime keep the login short and different between runs.
        String login = "j15mst" + System.nanoTime() % 100000;
        User user = new User(User.Category.enterprise);
        user.setName(login);
        user.setDomain("root");
        user.setPwd("Secret-123");
        // Saves the user in add mode without going through a dialog.
        WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
        // One session of the user on a single device MAC, with both start and stop given, which
        // the dialog below counts as one connection.
        NbiStandIn.get().addAccounting(new JSONObject(Map.ofEntries(Map.entry("user", login), Map.entry("domain", "root"),
                Map.entry("category", "enterprise"), Map.entry("apDomain", "root"), Map.entry("ssid", "Office"),
                Map.entry("ssidDomain", "root"), Map.entry("ssidType", "enterprise"), Map.entry("apMac", "A8:F9:4B:10:00:01"),
                Map.entry("nasIp", "10.10.1.2"), Map.entry("mac", "00:1A:2B:3C:4D:5F"), Map.entry("start", "-PT30M"),
                Map.entry("stop", "-PT10M"), Map.entry("in", 3000000), Map.entry("out", 5000000))));
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);

        // Calls the grid's statistics listener directly, which opens the statistics dialog for the
        // user.
        grid.getShowStatisticsListener().showStatistics(user);
        assertEquals("1", ((TextField) inWindow(DomId.WIFI_USERS_STATISTIC_DIALOG_CONNECTIONS.getId())).getValue());
        // Only checks that some input traffic is shown, not how it is formatted.
        assertNotNull(((TextField) inWindow(DomId.WIFI_USERS_STATISTIC_DIALOG_INPUT_TRAFFIC.getId())).getValue());
        ((Button) inWindow(DomId.WIFI_USERS_STATISTIC_DIALOG_DEVICES.getId())).click();
        // The devices dialog lists one row, for the single MAC of the session.
        assertEquals(1, findShown(window(WifiUserDevicesDialog.class), Table.class).size());
        // Closes the devices dialog before the test goes on in the user dialog.
        window(WifiUserDevicesDialog.class).close();

        // Switches to the limits tab by its component id.
        openTab("limits");
        ((BrasServiceUnitField) inWindow(DomId.LIMITS_DIALOG_TRAFFIC.getId())).setValue(100L * 1024 * 1024);
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        // Reopens the user by clicking its login in the grid, so the limit is read as saved.
        clickLogin(grid, login);
        openTab("limits");
        // 100 MiB is 100 × 1024 × 1024 = 104857600, kept as a long.
        assertEquals(100L * 1024 * 1024, ((BrasServiceUnitField) inWindow(DomId.LIMITS_DIALOG_TRAFFIC.getId())).getValue());
    }

    @Test
    void userIsFoundByItsNameAndDomainId() throws Exception {
        signInAdmin();
        String login = "j15id" + System.nanoTime() % 100000;
        User user = new User(User.Category.enterprise);
        user.setName(login);
        user.setDomain("root");
        user.setPwd("Secret-123");
        WiFiUsersEditLogic.saveUser(null, user, EditMode.add);
        // The user id joins name and domain with two bars, here the login followed by ||root.
        assertEquals(login, DataUserService.get().getUserById(login + "||root").getName());
    }

    @Test
    void tariffChosenInTheDialogIsSet() throws Exception {
        signInAdmin();
        String n = String.valueOf(System.nanoTime() % 100000);
        TariffPanel tariffs = new TariffPanel(true, true);
        ((Button) byIdShown(tariffs, DomId.BUTTON_ADD.getId())).click();
        ((TextField) inWindow(DomId.EDIT_TARIFF_DIALOG_NAME.getId())).setValue("j15 office " + n);
        ((TextField) inWindow(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE.getId())).setValue("j15.office." + n);
        ((LightDomainWidget) inWindow(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();

        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        // Opens the add dialog through the shown button that has the localized add caption.
        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId())).setValue("j15trf" + n);
        ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).setValue("Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        ((ComboBox) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_TARIFF.getId())).setValue("j15 office " + n + "@root");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        // The combo value is name@domain, while the grid's tariff_name shows the name alone; rows
        // maps the grid's items by login.
        assertEquals("j15 office " + n, rows(findShown(tab, RadiusUsersGrid.class)).get("j15trf" + n).getItemProperty("tariff_name").getValue());
    }

    /** Opens the dialog's tab with the id, as the user clicks it. */
    private static void openTab(String id) {
        // Takes the first TabSheet that find returns.
        TabSheet sheet = find(TabSheet.class);
        // Selects the tab whose id matches; when none matches, the selection stays as it was.
        sheet.forEach(tab -> {
            if (id.equals(tab.getId())) {
                sheet.setSelectedTab(tab);
            }
        });
    }
}
