/*
 * Drives the tariff panel as a signed-in admin through its widgets: each test builds a fresh
 * TariffPanel, clicks toolbar buttons found by DomId, fills the open dialog's fields through
 * inWindow and confirms. Results are read back through names and row, which reload the panel
 * before reading its grid container, so assertions see saved data rather than the grid as it was.
 * Tariff names end in System.nanoTime() modulo 100000 so repeated runs seldom reuse a name, and
 * the tariff code is always the name with spaces turned into dots.
 */
package org.cyberix.wifi.customer.samples.tariff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.field.SeparatorField;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

/**
 * A portal tariff is added, listed, edited (its first scenario numbered 1), exported and deleted through
 * the Tariffs tab, a PCRF tariff of a service is added and deleted; bad input is refused; a portal tariff's second
 * scenario names state 2 in its fields.
 */
class TariffPanelTest extends B2BUi {

    @Test
    void addEditDeleteTariff() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        // For example a nanoTime ending in 12345 gives the name "j15 tariff 12345" and, through
        // add, the code "j15.tariff.12345".
        String name = "j15 tariff " + System.nanoTime() % 100000;

        add(panel, name);
        // row fails with an AssertionError listing every loaded name if the add did not produce a
        // row.
        Tariff added = row(panel, name);
        assertEquals("first", added.getDescr());

        // The edit button works on the grid selection, so the row is selected before it is
        // clicked.
        panel.getGrid().select(added);
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        // The label inside the first SeparatorField found in the dialog must read scenario number
        // 1.
        assertEquals("----- 1 -----", AppTestBase.find(find(SeparatorField.class), Label.class).getValue(), "the first scenario's separator");
        fill(DomId.EDIT_TARIFF_DIALOG_DESCRIPTION, "second");
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();
        // row reloads the panel, so the new description comes from the saved tariff.
        assertEquals("second", row(panel, name).getDescr());

        // The row is looked up again after the reload, so the selected object comes from the
        // current container rather than the one selected before the edit.
        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        // names reloads first, so this proves the deleted tariff is gone from the loaded list.
        assertTrue(names(panel).stream().noneMatch(name::equals));
    }

    @Test
    void pcrfTariffOfAServiceIsAddedListedAndDeleted() throws Exception {
        signInAdmin();
        String name = "j15 pcrf " + System.nanoTime() % 100000;
        String service = "j15svc" + System.nanoTime() % 100000;
        // Creates a service in domain root with one attribute, Acct-Interim-Interval := 600, so
        // the PCRF dialog can offer a checkbox captioned with the service's name.
        DataUserService.get().addNewBrasUser(service, "root", new ArrayList<>(List.of(Tools.createAttr("Acct-Interim-Interval", ":=", "600"))));
        // The panel is built after the service exists, and its type filter is switched to PCRF
        // before Add is clicked.
        TariffPanel panel = new TariffPanel(true, true);
        ((ComboBox) byIdShown(panel, DomId.FILTER_TYPE.getId())).setValue(Tariff.Type.PCRF.getLangKey());

        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        fill(DomId.EDIT_TARIFF_DIALOG_NAME, name);
        fill(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE, name.replace(' ', '.'));
        ((LightDomainWidget) inWindow(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();
        // The first confirm, with no service ticked, must leave a label carrying a component
        // error.
        assertNotNull(find(Label.class, l -> l.getComponentError() != null), "a tariff of nothing is refused");
        // Ticks the checkbox whose caption is the new service's name, then confirms again in the
        // same dialog.
        find(CheckBox.class, c -> service.equals(c.getCaption())).setValue(true);
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();

        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        // Reopening the dialog shows the saved tariff still holds the service; Cancel then closes
        // it unsaved.
        assertTrue(find(CheckBox.class, c -> service.equals(c.getCaption())).getValue(), "the service stays in the tariff");
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CANCEL.getId())).click();
        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        assertTrue(names(panel).stream().noneMatch(name::equals));
    }

    @Test
    void exportsTheFoundTariffs() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        String name = "j15 export " + System.nanoTime() % 100000;
        add(panel, name);
        ((TextField) byIdShown(panel, DomId.FILTER_NAME.getId())).setValue(name);
        // The name filter only takes effect on reload, so the grid holds the matching tariff
        // before export.
        panel.reload();
        String csv = export(panel, "Tariff");
        // The expected line begins name;domain;code;description;, e.g. "j15 export
        // 42;root;j15.export.42;first;"; the rest of the line is not checked, and the whole CSV is
        // the failure message.
        assertTrue(csv.lines().anyMatch(l -> l.startsWith(name + ";root;" + name.replace(' ', '.') + ";first;")), csv);
    }

    @Test
    void emptyNameAndBadCodeAreRefused() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        // The row count before the attempt proves later that nothing was added.
        int before = names(panel).size();
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        // The name is left empty and the code contains an underscore, so both fields are expected
        // to fail.
        fill(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE, "bad_code");
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();

        // One window still open means confirm did not close the dialog.
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_TARIFF_DIALOG_NAME.getId())).getComponentError());
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE.getId())).getComponentError());
        // The untouched description carries no error, so errors mark only the offending fields.
        assertNull(((AbstractComponent) inWindow(DomId.EDIT_TARIFF_DIALOG_DESCRIPTION.getId())).getComponentError());
        assertEquals(before, names(panel).size());
    }

    @Test
    void attributeFieldsFollowTheirKind() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        // Attribute fields carry the attribute name as their id, which is how they are found here.
        assertNotNull(find(CheckBox.class, c -> "Cyberix-Tariff-Portal-Only".equals(c.getId())), "Portal only is a checkbox");
        // Every other required field is valid, so the refusal below can only come from the
        // non-numeric validity period.
        find(TextField.class, f -> "Cyberix-Validity-Period".equals(f.getId())).setValue("abc");
        fill(DomId.EDIT_TARIFF_DIALOG_NAME, "j30 kinds");
        fill(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE, "j30.kinds");
        ((LightDomainWidget) inWindow(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();
        assertEquals(1, UI.getCurrent().getWindows().size(), "abc is refused");
    }

    @Test
    void secondScenarioFieldsNameTheirState() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        // Portal only and the state-2 switch are ticked before the state-2 timeout field is looked
        // up.
        find(CheckBox.class, c -> "Cyberix-Tariff-Portal-Only".equals(c.getId())).setValue(true);
        find(CheckBox.class, c -> "Cyberix-State-On-2".equals(c.getId())).setValue(true);
        TextField timeout = find(TextField.class, f -> "Cyberix-State-Session-Timeout-2".equals(f.getId()));
        assertEquals("Session timeout (state 2), min", timeout.getCaption());
        assertEquals("Session timeout in state 2, in minutes", timeout.getDescription());
    }

    @Test
    void removedScenariosAreClearedOnSave() throws Exception {
        signInAdmin();
        TariffPanel panel = new TariffPanel(true, true);
        String name = "j15 scenarios " + System.nanoTime() % 100000;
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        fill(DomId.EDIT_TARIFF_DIALOG_NAME, name);
        fill(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE, name.replace(' ', '.'));
        ((LightDomainWidget) inWindow(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        find(CheckBox.class, c -> "Cyberix-Tariff-Portal-Only".equals(c.getId())).setValue(true);
        // Scenarios 2 to 4 are switched on; scenario 1 is never touched.
        for (String on : List.of("Cyberix-State-On-2", "Cyberix-State-On-3", "Cyberix-State-On-4")) {
            find(CheckBox.class, c -> on.equals(c.getId())).setValue(true);
        }
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();

        panel.getGrid().select(row(panel, name));
        ((Button) byIdShown(panel, DomId.BUTTON_EDIT.getId())).click();
        // Scenarios 4 and 3 are switched off again in the edit dialog before saving.
        find(CheckBox.class, c -> "Cyberix-State-On-4".equals(c.getId())).setValue(false);
        find(CheckBox.class, c -> "Cyberix-State-On-3".equals(c.getId())).setValue(false);
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();

        // Reads the stored attributes of the tariff by its code and keeps only the scenario
        // on-switch names.
        Set<String> stateOn = TariffDataService.getInstance().getSingleTariffWithAttr(name.replace(' ', '.')).getAttributes()
                .stream().map(a -> a.getName()).filter(n -> n.startsWith("Cyberix-State-On-")).collect(Collectors.toSet());
        // Scenario 1 is stored though never ticked, and the unticked 3 and 4 must leave no
        // attribute behind.
        assertEquals(Set.of("Cyberix-State-On-1", "Cyberix-State-On-2"), stateOn, "scenarios 3 and 4 are cleared");
    }

    @Test
    void editAttributeCarriesTheFieldValue() throws Exception {
        signInAdmin();
        // A standalone field whose id is an attribute name, as the dialog's fields have, with
        // value "2".
        TextField field = new TextField();
        field.setId("Simultaneous-Use");
        field.setValue("2");
        assertEquals("2", DataService.createEditAttr(field).getValue());
    }

    /** Adds a portal tariff of the root domain through the add dialog. */
    private static void add(TariffPanel panel, String name) {
        ((Button) byIdShown(panel, DomId.BUTTON_ADD.getId())).click();
        fill(DomId.EDIT_TARIFF_DIALOG_NAME, name);
        fill(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE, name.replace(' ', '.'));
        fill(DomId.EDIT_TARIFF_DIALOG_DESCRIPTION, "first");
        ((LightDomainWidget) inWindow(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId())).setValue(Set.of(new Domain("root")));
        ((Button) inWindow(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId())).click();
    }

    /**
     * Casts the component with that id in the open window to TextField, so it fails on any other
     * widget type.
     */
    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }

    private static List<String> names(TariffPanel panel) {
        // Reloads so the list matches stored data, not the grid's earlier contents.
        panel.reload();
        return panel.getGrid().getContainer().getItemIds().stream().map(Tariff::getName).collect(Collectors.toList());
    }

    private static Tariff row(TariffPanel panel, String name) {
        panel.reload();
        // Returns the first row with that exact name; the failure message calls names, which
        // reloads again.
        return panel.getGrid().getContainer().getItemIds().stream().filter(t -> name.equals(t.getName())).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in " + names(panel)));
    }
}
