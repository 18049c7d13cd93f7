/*
 * Checks the BRAS service panel through its dialogs. The first test prepares a URL filter and an
 * apps list in root, turns the apps lists tab on for its duration, and runs add, edit and delete.
 * The other tests create services through DataUserService and check the CSV export, the default
 * action of a new service after editing a denying one, and the refusal of bad input. Dialog fields
 * are reached with inWindow and panel controls with byIdShown. names and row reload the grid
 * before reading it.
 */
package org.cyberix.wifi.customer.samples.bras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.accesslist.AccessListDataService;
import org.cyberix.wifi.customer.samples.appslist.service.AppsDataService;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

/**
 * A PCRF service with a URL filter and an apps list is added, listed (in the service columns only), edited,
 * exported and deleted.
 */
class BrasServicePanelTest extends B2BUi {

    @Test
    void addEditDeleteServiceWithFilterAndApps() throws Exception {
        signInAdmin();
        String name = "j15svc" + System.nanoTime() % 100000;
        NbiUrlFilter filter = new NbiUrlFilter();
        filter.setName(name + "f");
        filter.setDomain("root");
        filter.setAccessType("white");
        // The filter must exist before the dialog opens, because the dialog's filter combo selects
        // it by name.
        AccessListDataService.getInstance().setNbiUrlFilter(filter, true);
        NbiApp app = new NbiApp();
        app.setName("YouTube");
        new AppsDataService().setApps(name + "a", "root", List.of(app));

        // the apps lists tab is off by default; the admin turns it on in the tab settings
        TabManD appsTab = TabRepository.getInstance().get(TabManId.appsList);
        TabRepository.getInstance().set(new TabManD(TabManId.appsList, true));
        try {
            // Running inside try restores the tab setting even when an assertion fails.
            addEditDelete(name);
        } finally {
            TabRepository.getInstance().set(appsTab);
        }
    }

    private void addEditDelete(String name) throws Exception {
        // A new panel and dialog are used for each step, and every field is found in the open
        // window by its DomId.
        BrasServicePanel panel = new BrasServicePanel();
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_NAME, name);
        ((LightDomainWidget) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS, "video");
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_INTERIM_INTERVAL, "600");
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_PRIORITY, "10");
        ((ComboBox<String>) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_NAME.getId())).setValue(name + "f");
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_ADD.getId())).click();
        // Switches to tab 1, the apps lists, as the user would, before the list is chosen there.
        openTab(1);
        BrasServiceAppsSelectTab apps = find(BrasServiceAppsSelectTab.class);
        findShown(apps, AppsListSelect.class).setValue(name + "a");
        // Clicks the first button shown in the apps tab after the list is chosen.
        findShown(apps, Button.class).click();
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_CONFIRM.getId())).click();

        // row reloads first; if the service was not saved, it fails and lists the names present.
        User added = row(panel, name);
        // Only these service columns, in this order, may be shown in the grid.
        assertEquals(List.of("name", "domain", "trafficClass", "quotaTime", "quotaVolume", "accountingSendInterval", "priority",
                "flowStatus", "defaultAction"), panel.getGrid().getColumns().stream().map(c -> c.getPropertyId()).toList());
        panel.getGrid().select(added);
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        openTab(1);
        // When editing, the apps tab is filled from the saved service.
        assertEquals(List.of(name + "a"), find(BrasServiceAppsSelectTab.class).getValues());
        openTab(0);
        // Choosing the filter and clicking add earlier put exactly one row into this table.
        assertEquals(1, ((Table) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_TABLE.getId())).size());
        assertEquals("video", ((TextField) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS.getId())).getValue());
        // The traffic class is changed and confirmed, then the dialog is reopened to check that
        // the change was stored.
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS, "music");
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_CONFIRM.getId())).click();
        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        assertEquals("music", ((TextField) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS.getId())).getValue());
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_CANCEL.getId())).click();

        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_DELETE.getId())).click();
        // confirm answers the delete confirmation, and names reloads so the check reads the stored
        // list.
        confirm();
        assertTrue(names(panel).stream().noneMatch(name::equals));
    }

    @Test
    void exportsTheFoundServices() throws Exception {
        signInAdmin();
        String name = "j15exp" + System.nanoTime() % 100000;
        // Two attributes are set: interim interval 600, and a Cisco-AVPair carrying
        // traffic-class=video that the panel shows as the traffic class.
        DataUserService.get().addNewBrasUser(name, "root", new ArrayList<>(List.of(Tools.createAttr("Acct-Interim-Interval", ":=", "600"),
                Tools.createAttr("Cisco-AVPair", "+=", "subscriber:traffic-class=video"))));
        BrasServicePanel panel = new BrasServicePanel();
        ((TextField) byIdShown(panel, DomId.FILTER_USERNAME.getId())).setValue(name);
        // The username filter limits the reload to this service before exporting.
        panel.reload();
        String csv = export(panel, User.Category.service.name());
        // The expected CSV row is semicolon-separated, starting with name, domain and traffic
        // class. The whole export is the failure message, so a miss shows its contents.
        assertTrue(csv.lines().anyMatch(l -> l.startsWith(name + ";root;video;")), csv);
    }

    @Test
    void createAfterEditingADenyingServiceStartsWithPermit() throws Exception {
        signInAdmin();
        String name = "j15def" + System.nanoTime() % 100000;
        // With filter-default-action=deny, the edit dialog must open with deny selected.
        DataUserService.get().addNewBrasUser(name, "root", new ArrayList<>(List.of(Tools.createAttr("Acct-Interim-Interval", ":=", "600"),
                Tools.createAttr("Cisco-AVPair", "+=", "subscriber:filter-default-action=deny"))));
        BrasServicePanel panel = new BrasServicePanel();
        ((TextField) byIdShown(panel, DomId.FILTER_USERNAME.getId())).setValue(name);
        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        assertEquals("deny", ((com.vaadin.v7.ui.ComboBox) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_DEFAULT_ACTION.getId())).getValue());
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_CANCEL.getId())).click();

        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        // The new dialog must not carry over the edited service's deny; it starts at permit.
        assertEquals("permit", ((com.vaadin.v7.ui.ComboBox) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_DEFAULT_ACTION.getId())).getValue());
    }

    @Test
    void badNameAndTrafficClassAreRefused() throws Exception {
        signInAdmin();
        BrasServicePanel panel = new BrasServicePanel();
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        // The name, the traffic class "all" and interval 59 must each be refused, while priority
        // 10 is accepted.
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_NAME, "bad-name");
        ((LightDomainWidget) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS, "all");
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_INTERIM_INTERVAL, "59");
        fill(DomId.EDIT_BRAS_SERVICE_DIALOG_PRIORITY, "10");
        ((Button) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_CONFIRM.getId())).click();

        // A single window means the confirm did not close the dialog.
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        for (DomId id : List.of(DomId.EDIT_BRAS_SERVICE_DIALOG_NAME, DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS,
                DomId.EDIT_BRAS_SERVICE_DIALOG_INTERIM_INTERVAL)) {
            // The DomId name is the failure message, so the refused field is named when it shows
            // no error.
            assertNotNull(((AbstractComponent) inWindow(id.getId())).getComponentError(), id.name());
        }
        assertNull(((AbstractComponent) inWindow(DomId.EDIT_BRAS_SERVICE_DIALOG_PRIORITY.getId())).getComponentError());
        // Nothing may be stored under the refused name.
        assertTrue(names(panel).stream().noneMatch("bad-name"::equals));
    }

    /** Opens the dialog's filters (0) or apps lists (1) tab as the user does. */
    private static void openTab(int position) {
        TabSheet sheet = find(TabSheet.class);
        // Selecting by position switches the tab as a click would; 0 and 1 follow the dialog's tab
        // order.
        sheet.setSelectedTab(position);
    }

    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }

    /**
     * Reloads before reading, so the names reflect the services stored now.
     */
    private static List<String> names(BrasServicePanel panel) {
        panel.reload();
        return panel.getGrid().getContainer().getItemIds().stream().map(User::getName).collect(Collectors.toList());
    }

    /**
     * Reloads first. When the service is missing, the AssertionError lists the current names, and
     * building that list reloads a second time.
     */
    private static User row(BrasServicePanel panel, String name) {
        panel.reload();
        return panel.getGrid().getContainer().getItemIds().stream().filter(t -> name.equals(t.getName())).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in " + names(panel)));
    }
}
