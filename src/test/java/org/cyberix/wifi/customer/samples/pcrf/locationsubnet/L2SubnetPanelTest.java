/*
 * Exercises L2SubnetPanel through dialog fields found by DomId, reading results back through
 * SubnetsDataService. Each subnet is keyed by an interface name made unique with nanoTime:
 * subnets() filters the first service page by it, and select() reloads the panel and selects the
 * grid row whose interface_name column equals it. The second test checks that the total the
 * service reports belongs to the session whose page read produced it.
 */
package org.cyberix.wifi.customer.samples.pcrf.locationsubnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

/**
 * An L2 subnet with a bad NAS IP address is refused, then added for an SSID, edited and
 * deleted.
 */
class L2SubnetPanelTest extends AppTestBase {

    private L2SubnetPanel panel;

    private List<L2SubnetItem> subnets(String location) throws Exception {
        // Reads page 1 with 100 rows and no filters, so a subnet beyond the first 100 would not be
        // found.
        return SubnetsDataService.getInstance().getLocationSubnetList(100, 1, Map.of()).stream()
                .filter(s -> location.equals(s.getInterfaceName())).toList();
    }

    private void select(String location) {
        panel.reload();
        Grid grid = find(panel, Grid.class);
        // orElseThrow fails the test when the reloaded grid shows no row with that interface name.
        grid.select(grid.getContainerDataSource().getItemIds().stream().filter(id -> location.equals(grid
                .getContainerDataSource().getItem(id).getItemProperty(L2SubnetField.interface_name.getColumnName()).getValue()))
                .findFirst().orElseThrow());
    }

    private static void type(L2SubnetDialog dialog, DomId field, String value) {
        ((TextField) byId(dialog, field.getId())).setValue(value);
    }

    @Test
    void subnetIsAddedEditedAndDeleted() throws Exception {
        signInAdmin();
        panel = new L2SubnetPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        String location = "ge-0/0/" + System.nanoTime();

        ((Button) byId(panel, DomId.BUTTON_ADD.getId())).click();
        L2SubnetDialog dialog = window(L2SubnetDialog.class);
        type(dialog, DomId.EDIT_L2_SUBNET_DIALOG_NAS_IP, "10.22.0");
        type(dialog, DomId.EDIT_L2_SUBNET_DIALOG_LOCATION, location);
        ComboBox portal = (ComboBox) byId(dialog, DomId.EDIT_L2_SUBNET_DIALOG_PORTAL_ID.getId());
        // The first portal the combo offers is taken, so the test needs at least one portal to
        // exist.
        portal.setValue(portal.getItemIds().iterator().next());
        NbiNameDomain ssid = new NbiNameDomain();
        ssid.setName("Guest");
        ssid.setDomain("root");
        find(dialog, org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget.class).setValue(ssid);
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());
        type(dialog, DomId.EDIT_L2_SUBNET_DIALOG_NAS_IP, "10.22.0.1");
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        L2SubnetItem saved = subnets(location).get(0);
        assertEquals("10.22.0.1", saved.getNasIp());
        assertEquals("Guest", saved.getSsid());

        select(location);
        ((Button) byId(panel, DomId.BUTTON_EDIT.getId())).click();
        dialog = window(L2SubnetDialog.class);
        type(dialog, DomId.EDIT_L2_SUBNET_DIALOG_AP_ID, "ap17");
        dialog.getOkButton().click();
        // Editing sets the AP id only; the re-read subnet must carry it.
        assertEquals("ap17", subnets(location).get(0).getApId());

        select(location);
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        assertTrue(subnets(location).isEmpty());
    }

    @Test
    void aSessionReadsTheTotalOfItsOwnPage() throws Exception {
        signInAdmin();
        UI mine = UI.getCurrent();
        L2SubnetItem subnet = new L2SubnetItem();
        subnet.setVrf("vrf1");
        subnet.setInterfaceName("ge-0/0/" + System.nanoTime());
        subnet.setNasIp("10.22.0.2");
        subnet.setUserDomain("root");
        SubnetsDataService service = SubnetsDataService.getInstance();
        service.addLocationSubnet(subnet);
        // This filtered read matches only the subnet just added, leaving a total of 1 for this
        // session.
        service.getLocationSubnetList(10, 1, Map.of(L2SubnetPanel.Filters.location.name(), subnet.getInterfaceName()));

        // The other thread signs in its own session and reads a page filtered by "none", which
        // would give that session a different total.
        Thread other = new Thread(() -> {
            try {
                signInAdmin();
                service.getLocationSubnetList(10, 1, Map.of(L2SubnetPanel.Filters.location.name(), "none"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        other.start();
        other.join();

        // Vaadin keeps the current UI per thread, so this thread's UI is set again before the
        // total is read; it must still be 1.
        UI.setCurrent(mine);
        assertEquals(1L, service.getTotalSubnetsAmount());
        // Deletion is by VRF, interface name and NAS IP together, the three values set above.
        service.deleteLocationSubnet(subnet.getVrf(), subnet.getInterfaceName(), subnet.getNasIp());
    }
}
