/*
 * Adds a RADIUS client through the panel's dialog, then edits it, moves it to a new address and
 * deletes it. Each step is checked through RadiusNasDataService, looked up by IP. A three-octet
 * address must be refused first. DomainListTask is run before the panel is built so the domain
 * cache has a first domain for the dialog's DomainWidget.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.TextField;

/**
 * A RADIUS client is refused with a bad IP address, then added, edited, moved to a new
 * address and deleted.
 */
class RadiusNasPanelTest extends AppTestBase {

    private RadiusNasPanel panel;

    private List<RadiusNas> find(String ip) throws Exception {
        // The lookup asks for the first page of 100 clients filtered by that IP; List.copyOf
        // returns an unmodifiable copy.
        return List.copyOf(RadiusNasDataService.getInstance().getRadiusNas(100, 1, null, "ASC", ip, null, null, null).getItems());
    }

    private void select(String ip) {
        // The grid is fetched before reload, and the same instance is selected in afterwards.
        RadiusNasGrid grid = find(panel, RadiusNasGrid.class);
        panel.reload();
        grid.select(grid.getContainerDataSource().getItemIds().stream()
                .filter(id -> ip.equals(grid.getContainerDataSource().getItem(id).getItemProperty("ip").getValue()))
                .findFirst().orElseThrow());
    }

    @Test
    void radiusClientIsAddedEditedMovedAndDeleted() throws Exception {
        signInAdmin();
        new DomainListTask().run();
        panel = new RadiusNasPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        String ip = "10.19." + (System.nanoTime() % 250) + "." + (System.nanoTime() / 7 % 250 + 1);
        String moved = "10.20." + (System.nanoTime() % 250) + "." + (System.nanoTime() / 7 % 250 + 1);

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        SimpleDialog<?> dialog = window(SimpleDialog.class);
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_IP, "10.19.1");
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_NAME, "bras-1");
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_SECRET, "secret1");
        find(dialog, DomainWidget.class).setSingleValue(FullDomainsCached.get().getFirstDomain(null));
        dialog.getOkButton().click();
        // "10.19.1" has only three octets, so OK is refused and the dialog stays attached.
        assertTrue(dialog.isAttached());
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_IP, ip);
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        assertEquals("bras-1", find(ip).get(0).getName());

        select(ip);
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        dialog = window(SimpleDialog.class);
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_DESCR, "BRAS of the hall");
        type(dialog, DomId.EDIT_RADIUS_NAS_DIALOG_SECRET, "secret2"); // the NBI does not give the secret back
        dialog.getOkButton().click();
        assertEquals("BRAS of the hall", find(ip).get(0).getDescr());

        select(ip);
        ((Button) byId(panel, DomId.BUTTON_REPLACE_ADDRESS.getId())).click();
        dialog = window(SimpleDialog.class);
        // The field with id REPLACE_IP_DIALOG_OLD_IP is given the new address; afterwards the
        // client is found only under that address.
        type(dialog, DomId.REPLACE_IP_DIALOG_OLD_IP, moved);
        dialog.getOkButton().click();
        assertTrue(find(ip).isEmpty());
        assertEquals("bras-1", find(moved).get(0).getName());

        select(moved);
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        // confirm answers the delete confirmation.
        confirm();
        assertTrue(find(moved).isEmpty());
    }

    /**
     * The field must be a TextField; byId fails the test if the id is missing.
     */
    private static void type(SimpleDialog<?> dialog, DomId field, String value) {
        ((TextField) byId(dialog, field.getId())).setValue(value);
    }
}
