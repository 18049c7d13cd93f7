/*
 * Drives the PCRF scenarios panel as an admin. Buttons and dialog fields are found by their DomId,
 * filled in and clicked, and then the grid is read back through rows, which reloads the panel and
 * maps each scenario name to its services text. Each test builds its scenario and service names
 * from nanoTime, so reruns against the same data don't collide. The edit and delete steps select a
 * row through rowId, which searches the grid's container as the last reload left it.
 */
package org.cyberix.wifi.customer.samples.bras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

/** A PCRF scenario of two services is added, listed, edited, exported and deleted; one without services is refused. */
class PCRFScenariosPanelTest extends B2BUi {

    @Test
    void addEditDeleteScenario() throws Exception {
        signInAdmin();
        // The name ends in the last five digits of nanoTime, so 123456789 % 100000 = 56789 gives
        // j15sc56789. The service created next is that name plus s.
        String name = "j15sc" + System.nanoTime() % 100000;
        // A BRAS user named after the scenario plus s is created in domain root, so the twin
        // select has it to offer as a service. The attribute list is passed as a mutable ArrayList
        // copy of List.of.
        DataUserService.get().addNewBrasUser(name + "s", "root", new ArrayList<>(List.of(Tools.createAttr("Acct-Interim-Interval", ":=", "600"))));
        PCRFScenariosPanel panel = new PCRFScenariosPanel();

        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        ((TextField) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_NAME.getId())).setValue(name);
        ((DomainWidget) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_DOMAIN.getId())).setValueAsSingleString("root");
        // Each pick in the twin select works in two steps: set the value in the left list, then
        // press the right button to move it into the chosen list.
        ServiceTwinColSelect services = find(ServiceTwinColSelect.class);
        services.getAllServices().setValue(name + "s");
        services.getRightButton().click();
        // A second service, again, is moved as well. The grid then lists both in the order they
        // were chosen, which gives the expected [name+s, again].
        services.getAllServices().setValue("again");
        services.getRightButton().click();
        ((Button) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_CONFIRM.getId())).click();
        // rows reloads the panel first, so this compares what was saved, not what the dialog
        // holds.
        assertEquals("[" + name + "s, again]", rows(panel).get(name));

        // The same grid object is used for both selections below. rowId reads whatever rows the
        // latest reload put in it.
        Grid grid = byIdShown(panel, DomId.PANEL_GRID.getId());
        grid.select(rowId(grid, name));
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        services = find(ServiceTwinColSelect.class);
        // Removing works the other way round: select the service in the chosen list and press the
        // left button, leaving only name+s.
        services.getChosenServices().setValue("again");
        services.getLeftButton().click();
        ((Button) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_CONFIRM.getId())).click();
        assertEquals("[" + name + "s]", rows(panel).get(name));

        grid.select(rowId(grid, name));
        ((Button) byIdShown(panel, DomId.BUTTON_DELETE.getId())).click();
        // The delete asks for confirmation. Without confirm() the scenario would stay and the next
        // assertion would fail.
        confirm();
        assertTrue(!rows(panel).containsKey(name));
    }

    @Test
    void exportsTheFoundScenarios() throws Exception {
        signInAdmin();
        // Same naming as the first test, with a j15exp prefix.
        String name = "j15exp" + System.nanoTime() % 100000;
        DataUserService.get().addNewBrasUser(name + "s", "root", new ArrayList<>(List.of(Tools.createAttr("Acct-Interim-Interval", ":=", "600"))));
        // The scenario is created directly through the data service with one service, so only the
        // export is tested through the UI.
        DataUserService.get().createBrasScenario(new Scenario(name, "root", new ArrayList<>(List.of(name + "s")), ""));
        PCRFScenariosPanel panel = new PCRFScenariosPanel();
        ((TextField) byIdShown(panel, DomId.FILTER_NAME.getId())).setValue(name);
        // The name filter only takes effect on reload, so the export then holds just the matching
        // rows.
        panel.reload();
        String csv = export(panel, "PCRF_scenarios");
        // The CSV is semicolon separated with the name first and the domain second, so the new
        // scenario's line starts with name;root.
        assertTrue(csv.lines().anyMatch(l -> l.startsWith(name + ";root")), csv);
    }

    @Test
    void scenarioWithoutServicesIsRefused() throws Exception {
        signInAdmin();
        PCRFScenariosPanel panel = new PCRFScenariosPanel();
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        ((TextField) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_NAME.getId())).setValue("j15empty");
        ((DomainWidget) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_DOMAIN.getId())).setValueAsSingleString("root");
        ((Button) inWindow(DomId.EDIT_PCRF_SCENARIO_DIALOG_CONFIRM.getId())).click();
        // With no services chosen, confirming leaves the dialog open as the UI's only window and
        // sets a component error on the chosen-services list.
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        assertNotNull(((AbstractComponent) find(ServiceTwinColSelect.class).getChosenServices()).getComponentError());
        assertTrue(!rows(panel).containsKey("j15empty"));
    }

    /** Scenario name to its services as the grid shows them. */
    private static Map<String, String> rows(PCRFScenariosPanel panel) {
        // Reload first, so the map reflects the stored scenarios at call time. Collectors.toMap
        // throws IllegalStateException if two rows share a pcrfname.
        panel.reload();
        Grid grid = byIdShown(panel, DomId.PANEL_GRID.getId());
        return grid.getContainerDataSource().getItemIds().stream().map(grid.getContainerDataSource()::getItem)
                .collect(Collectors.toMap(i -> (String) i.getItemProperty("pcrfname").getValue(),
                        i -> (String) i.getItemProperty("services").getValue()));
    }

    /**
     * Returns the container item id whose pcrfname equals name. orElseThrow raises
     * NoSuchElementException when no such row exists.
     */
    private static Object rowId(Grid grid, String name) {
        return grid.getContainerDataSource().getItemIds().stream()
                .filter(id -> name.equals(grid.getContainerDataSource().getItem(id).getItemProperty("pcrfname").getValue()))
                .findFirst().orElseThrow();
    }
}
