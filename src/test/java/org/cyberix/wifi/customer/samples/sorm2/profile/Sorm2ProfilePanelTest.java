/*
 * Signs in as admin, fills the domain cache and puts the SORM2 profile panel into the UI. Then
 * adds, edits and deletes one uniquely named profile through the panel's buttons and dialog. After
 * each step the test checks Sorm2DataService. select reloads the panel and picks the profile's row
 * by its name column.
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

/**
 * A SORM2 profile without a domain is refused, then added with one, edited and deleted.
 */
class Sorm2ProfilePanelTest extends AppTestBase {

    private Sorm2ProfilePanel panel;

    /**
     * Reloads first so that the grid holds the latest profiles. It then selects the row whose
     * pname column equals the name, and orElseThrow fails if there is none.
     */
    private void select(String name) {
        panel.reload();
        Grid grid = find(panel, Grid.class);
        grid.select(grid.getContainerDataSource().getItemIds().stream().filter(id -> name.equals(
                grid.getContainerDataSource().getItem(id).getItemProperty(Sorm2ProfileField.pname.getColumnName()).getValue()))
                .findFirst().orElseThrow());
    }

    @Test
    void profileIsAddedEditedAndDeleted() throws Exception {
        signInAdmin();
        // The domain list task is run first, so FullDomainsCached can supply a domain for the
        // dialog.
        new DomainListTask().run();
        panel = new Sorm2ProfilePanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        // nanoTime makes the profile name unique across runs.
        String name = "sorm" + System.nanoTime();

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        Sorm2ProfileDialog dialog = window(Sorm2ProfileDialog.class);
        ((TextField) byId(dialog, DomId.SORM2_PROFILE_NAME.getId())).setValue(name);
        ((TextField) byId(dialog, DomId.SORM2_PROFILE_IP.getId())).setValue("10.21.0.1");
        ((TextField) byId(dialog, DomId.SORM2_PROFILE_SECRET.getId())).setValue("secret1");
        // OK without a domain is refused, so the dialog stays attached.
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());
        // With the first cached domain set, OK closes the dialog and stores the profile with its
        // IP.
        find(dialog, DomainWidget.class).setSingleValue(FullDomainsCached.get().getFirstDomain(null));
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        assertEquals("10.21.0.1", Sorm2DataService.getInstance().getProfile(name).getIp());

        select(name);
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        // The edit dialog opens on the selected profile; only the description is changed.
        dialog = window(Sorm2ProfileDialog.class);
        ((TextField) byId(dialog, DomId.SORM2_PROFILE_DESCR.getId())).setValue("Lawful interception point");
        dialog.getOkButton().click();
        assertEquals("Lawful interception point", Sorm2DataService.getInstance().getProfile(name).getDescription());

        select(name);
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        // Accepts the delete confirmation, after which the profile can no longer be found.
        confirm();
        assertNull(Sorm2DataService.getInstance().getProfile(name));
    }
}
