/*
 * Runs the URL list panel through its add, edit and delete buttons. A dialog holding a bad IP mask
 * is refused and stays open, then saves once the mask is valid. The stored list is read back
 * through AccessListDataService and compared per type, then edited with one more address and
 * finally deleted. tab() picks a dialog page by its id, select() reloads the panel and selects the
 * list by name, and list() takes one type's entries from the stored filter.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.accesslist.edit.FilterEditPanel;
import org.cyberix.wifi.customer.samples.accesslist.edit.UrlFilterDialog;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.TextField;

/**
 * A URL list with a bad IP mask is refused, then saved with its addresses and masks,
 * changed and deleted.
 */
class AccessListPanelTest extends AppTestBase {

    /**
     * Shared by the test and select(); set after sign-in.
     */
    private AccessListPanel panel;

    private static FilterEditPanel tab(UrlFilterDialog dialog, String type) {
        // Pages are FilterEditPanels told apart by id, "urls" or "ipmasks"; a missing page fails
        // through orElseThrow.
        return findAll(dialog, FilterEditPanel.class).stream().filter(p -> type.equals(p.getId())).findFirst().orElseThrow();
    }

    private void select(String name) {
        // Reloads first so the grid holds the list just saved.
        panel.reload();
        AccessListGrid grid = find(panel, AccessListGrid.class);
        grid.select(grid.getContainer().getItemIds().stream().filter(f -> name.equals(f.getName())).findFirst().orElseThrow());
    }

    private static List<String> list(NbiUrlFilter filter, String type) {
        // Takes the first typed list of that type; a filter without one fails the test.
        return filter.getList().stream().filter(l -> type.equals(l.getType())).map(NbiTypedStringList::getStr).findFirst().orElseThrow();
    }

    @Test
    void urlListIsSavedChangedAndDeleted() throws Exception {
        signInAdmin();
        // Runs the domain list task before the panel is built and before the dialog takes
        // FullDomainsCached's first domain.
        new DomainListTask().run();
        panel = new AccessListPanel();
        // Attaches the panel to the current UI ahead of the dialogs opened from it.
        UI.getCurrent().setContent(panel);
        panel.reload();
        // nanoTime keeps the name distinct between runs.
        String name = "j18-" + System.nanoTime();

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        UrlFilterDialog dialog = window(UrlFilterDialog.class);
        ((TextField) find(dialog, TextField.class)).setValue(name);
        find(dialog, DomainWidget.class).setSingleValue(FullDomainsCached.get().getFirstDomain(null));
        tab(dialog, "urls").getGrid().addNewItem("http://ads.example.org");
        // 300 is out of octet range, so the mask is invalid; the item id is kept so the entry can
        // be removed later.
        Object bad = tab(dialog, "ipmasks").getGrid().addNewItem("10.0.0.300/24");
        dialog.getOkButton().click();
        // Still attached means the dialog refused to save.
        assertTrue(dialog.isAttached());
        tab(dialog, "ipmasks").getGrid().getContainerDataSource().removeItem(bad);
        tab(dialog, "ipmasks").getGrid().addNewItem("10.0.0.0/24");
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        NbiUrlFilter saved = AccessListDataService.getInstance().getNbiUrlFilter(name);
        // The stored URL carries a trailing slash that was not typed.
        assertEquals(List.of("http://ads.example.org/"), list(saved, "urls"));
        assertEquals(List.of("10.0.0.0/24"), list(saved, "ipmasks"));

        select(name);
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        dialog = window(UrlFilterDialog.class);
        tab(dialog, "urls").getGrid().addNewItem("http://tracker.example.org");
        dialog.getOkButton().click();
        // Sorted because the stored order of the two addresses is not assumed.
        assertEquals(List.of("http://ads.example.org/", "http://tracker.example.org/"),
                list(AccessListDataService.getInstance().getNbiUrlFilter(name), "urls").stream().sorted().toList());

        select(name);
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        // null shows the list is gone from the service after the confirmed delete.
        assertNull(AccessListDataService.getInstance().getNbiUrlFilter(name));
    }
}
