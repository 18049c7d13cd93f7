/*
 * Drives AuthNasPanel as a signed-in admin through add, edit and delete of one NAS entry. Each
 * SimpleDialog is filled by DomId, and each result is checked in AuthNasDataService by IP. The
 * panel is made the current UI's content and reloaded before its buttons are found by id. Rows are
 * always picked out of the grid's container by their IP.
 */
package org.cyberix.wifi.customer.samples.authnas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.TextField;

/**
 * A server address is refused with a bad IP address, then added, edited and deleted; the
 * grid shows its name, description and IP address.
 */
class AuthNasPanelTest extends AppTestBase {

    @Test
    void serverAddressIsAddedEditedAndDeleted() throws Exception {
        signInAdmin();
        AuthNasPanel panel = new AuthNasPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        // The third octet is 0 to 249 and the fourth 1 to 250, so the address is always valid and
        // varies between runs, which keeps it clear of entries left earlier.
        String ip = "10.18." + (System.nanoTime() % 250) + "." + (System.nanoTime() / 7 % 250 + 1);

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        SimpleDialog<?> dialog = window(SimpleDialog.class);
        // An octet of 300 is above 255, so OK must refuse the entry and leave the dialog attached.
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_IP, "10.18.300.1");
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_NAME, "portal-server");
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_DESCR, "Portal server");
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_SECRET, "secret1");
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());
        // Only the IP is corrected; the name, description and secret typed before stay in the
        // dialog, which closes once the entry is saved.
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_IP, ip);
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        assertEquals("portal-server", AuthNasDataService.getInstance().getAuthNasByIp(ip).getName());

        AuthNasGrid grid = find(panel, AuthNasGrid.class);
        // The grid columns must be exactly name, descr and ip, in that order.
        assertEquals(List.of("name", "descr", "ip"), grid.getColumns().stream().map(c -> c.getPropertyId()).toList());
        grid.select(grid.getContainer().getItemIds().stream().filter(n -> n.getIp().equals(ip)).findFirst().orElseThrow());
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        dialog = window(SimpleDialog.class);
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_DESCR, "Second portal server");
        type(dialog, DomId.EDIT_AUTHNAS_DIALOG_SECRET, "secret2"); // the NBI does not give the secret back
        dialog.getOkButton().click();
        assertEquals("Second portal server", AuthNasDataService.getInstance().getAuthNasByIp(ip).getDescr());

        grid.select(grid.getContainer().getItemIds().stream().filter(n -> n.getIp().equals(ip)).findFirst().orElseThrow());
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        // confirm accepts the prompt that the delete button raises before the entry is checked as
        // gone.
        confirm();
        assertNull(AuthNasDataService.getInstance().getAuthNasByIp(ip));
    }

    /**
     * Finds the text field by the DomId's id inside the dialog and sets its value as a user's
     * typing would; the cast fails if that id belongs to another component type.
     */
    private static void type(SimpleDialog<?> dialog, DomId field, String value) {
        ((TextField) byId(dialog, field.getId())).setValue(value);
    }
}
