/*
 * Adds a BRAS VRF through the panel's dialog, edits its port and deletes it, reading the result
 * from VrfsDataService each time. A port of 70000 must be refused with the dialog left open. A
 * second test shows that a new VRF without a typed secret is not saved. select reloads the panel
 * first, so a row added since the last reload is in the grid.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

/**
 * A BRAS VRF with a bad port is refused, then added, edited and deleted.
 */
class VrfPanelTest extends AppTestBase {

    private VrfPanel panel;

    private static Optional<VrfItem> vrf(String name) throws Exception {
        return VrfsDataService.getInstance().getVrfsList().stream().filter(v -> name.equals(v.getVrf())).findFirst();
    }

    private void select(String name) {
        panel.reload();
        Grid grid = find(panel, Grid.class);
        grid.select(grid.getContainerDataSource().getItemIds().stream().filter(id -> name.equals(
                grid.getContainerDataSource().getItem(id).getItemProperty(VrfField.vrf.name()).getValue()))
                .findFirst().orElseThrow());
    }

    private static void type(VrfDialog dialog, DomId field, String value) {
        ((TextField) byId(dialog, field.getId())).setValue(value);
    }

    @Test
    void vrfIsAddedEditedAndDeleted() throws Exception {
        signInAdmin();
        panel = new VrfPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        // The remainder keeps the name to "vrf" plus at most eight digits.
        String name = "vrf" + System.nanoTime() % 100000000;

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        VrfDialog dialog = window(VrfDialog.class);
        type(dialog, DomId.EDIT_VRF_DIALOG_VRF_NAME, name);
        // 70000 is above 65535, the largest port number, so OK must leave the dialog open.
        type(dialog, DomId.EDIT_VRF_DIALOG_PORT, "70000");
        type(dialog, DomId.EDIT_VRF_DIALOG_SECRET, "secret12");
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());
        type(dialog, DomId.EDIT_VRF_DIALOG_PORT, "3799");
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        // The port is compared through String.valueOf, whatever its numeric type.
        assertEquals("3799", String.valueOf(vrf(name).orElseThrow().getPort()));

        select(name);
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        dialog = window(VrfDialog.class);
        type(dialog, DomId.EDIT_VRF_DIALOG_PORT, "1700");
        dialog.getOkButton().click();
        assertEquals("1700", String.valueOf(vrf(name).orElseThrow().getPort()));

        select(name);
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        // confirm answers the delete confirmation.
        confirm();
        assertTrue(vrf(name).isEmpty());
    }

    @Test
    void newVrfIsNotSavedWithoutATypedSecret() throws Exception {
        signInAdmin();
        panel = new VrfPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        String name = "vrf" + System.nanoTime() % 100000000;

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        VrfDialog dialog = window(VrfDialog.class);
        type(dialog, DomId.EDIT_VRF_DIALOG_VRF_NAME, name);
        type(dialog, DomId.EDIT_VRF_DIALOG_PORT, "3799");
        // The secret field is left empty, so OK must keep the dialog open and nothing may be
        // stored.
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());
        assertTrue(vrf(name).isEmpty());
    }
}
