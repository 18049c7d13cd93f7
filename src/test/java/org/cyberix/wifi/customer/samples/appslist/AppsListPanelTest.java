/*
 * Exercises the application-list panel and its two-column selector. apps reads back a stored
 * list's application names in sorted order, and save picks the dialog's primary button. The first
 * test adds a list, edits it to two applications and deletes it, reading the result through
 * AppsDataService after each step. The second test moves items between the selector's two tables
 * and checks its value. Both tests depend on the available applications and need at least two of
 * them.
 */
package org.cyberix.wifi.customer.samples.appslist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.appslist.service.AppsDataService;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Table;

/**
 * An application list with an empty name is refused, then saved with an application,
 * changed to two and deleted; an application moved there and back is moved again only when selected again.
 */
class AppsListPanelTest extends AppTestBase {

    private static List<String> apps(String name) throws Exception {
        // The no-op callback ignores a missing list. Sorting makes the comparison independent of
        // the order the service returns.
        return new AppsDataService().getApps(name, () -> { }).getApps().stream().map(NbiApp::getName).sorted().toList();
    }

    private static Button save(AddAppsDialog dialog) {
        return findAll(dialog, Button.class).stream().filter(b -> b.getStyleName().contains("primary")).findFirst().orElseThrow();
    }

    @Test
    void applicationListIsSavedChangedAndDeleted() throws Exception {
        signInAdmin();
        new DomainListTask().run();
        AppsListPanel panel = new AppsListPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        // The add and edit buttons share the BUTTON_ADD id, so they are told apart by their order:
        // add first, edit second.
        List<Button> addAndEdit = findAll(panel, Button.class).stream()
                .filter(b -> DomId.BUTTON_ADD.getId().equals(b.getId())).toList();
        List<NbiApp> available = new AppsDataService().getAvailableApps().getApps();
        String name = "j18-" + System.nanoTime();

        addAndEdit.get(0).click();
        AddAppsDialog dialog = window(AddAppsDialog.class);
        dialog.domainField.setSingleValue(FullDomainsCached.get().getFirstDomain(null));
        dialog.appsSelect.setValue(List.of(available.get(0)));
        save(dialog).click();
        // Without a name the save is refused, and the dialog stays open until a name is typed.
        assertTrue(dialog.isAttached());
        dialog.nameField.setValue(name);
        save(dialog).click();
        assertFalse(dialog.isAttached());
        assertEquals(List.of(available.get(0).getName()), apps(name));

        AppsListGrid grid = find(panel, AppsListGrid.class);
        // The row is found by its name property, since the grid's item ids are not the names.
        grid.select(grid.getContainerDataSource().getItemIds().stream()
                .filter(id -> name.equals(grid.getContainerDataSource().getItem(id).getItemProperty("name").getValue()))
                .findFirst().orElseThrow());
        addAndEdit.get(1).click();
        dialog = window(EditAppsDialog.class);
        // The edit dialog's selector must not offer an application that the list already holds.
        assertTrue(find(dialog.appsSelect, Table.class).getItemIds().stream()
                .noneMatch(app -> ((NbiApp) app).getName().equals(available.get(0).getName())), "a selected app isn't offered");
        dialog.appsSelect.setValue(List.of(available.get(0), available.get(1)));
        save(dialog).click();
        assertEquals(List.of(available.get(0).getName(), available.get(1).getName()).stream().sorted().toList(), apps(name));

        grid.select(grid.getContainerDataSource().getItemIds().stream()
                .filter(id -> name.equals(grid.getContainerDataSource().getItem(id).getItemProperty("name").getValue()))
                .findFirst().orElseThrow());
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        // A one-element array lets the lambda record the callback, because a captured local must
        // be effectively final. A deleted list must make getApps return null and call the
        // callback.
        boolean[] notFound = {false};
        assertNull(new AppsDataService().getApps(name, () -> notFound[0] = true));
        assertTrue(notFound[0], "a deleted list is not found");
    }

    @Test
    void anAppMovedBackIsNotCarriedAlongByTheNextMove() throws Exception {
        signInAdmin();
        List<NbiApp> available = new AppsDataService().getAvailableApps().getApps();
        // All available applications start in the left table, and the right one starts empty.
        AppsTwinColSelect select = new AppsTwinColSelect(new ArrayList<>(available), new ArrayList<>(), List.of());
        List<Table> tables = findAll(select, Table.class);
        List<Button> arrows = findAll(select, Button.class);
        tables.get(0).select(available.get(0));
        arrows.get(0).click();
        tables.get(1).select(available.get(0));
        arrows.get(1).click();
        tables.get(0).select(available.get(1));
        arrows.get(0).click();
        // Trace: the first application goes right, then back left, then the second goes right. The
        // value must hold only the second, so the first isn't carried along.
        assertEquals(List.of(available.get(1)), select.getValue());
    }
}
