/*
 * Adds an accounting record on a random NAS and ends that session through
 * B2BTopActiveUsersService, which should produce a disconnect request in the PCRF CoA log. The CoA
 * log panel is then filtered by that NAS and by the disconnect command. A partly typed address
 * must mark the filter field with an error. The single remaining row is checked and opened in its
 * detail dialog.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.softwlc.pcrf.common.cisco.CoaCmd;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersService;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

/**
 * A user's session that the admin ends is disconnected by the PCRF, whose CoA log shows
 * the request for the NAS chosen in the filter (a bad address in the filter is marked), with its
 * details.
 */
class CoaLogPanelTest extends AppTestBase {

    @Test
    void disconnectOfASessionShowsInTheCoaLog() throws Exception {
        String user = "j18-" + UUID.randomUUID();
        // The last octet is 1 to 250, so the address never ends in .0.
        String nas = "10.23." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250 + 1);
        NbiStandIn.get().addAccounting(new JSONObject().put("user", user).put("domain", "root").put("apDomain", "root")
                .put("ssid", "Guest").put("ssidDomain", "root").put("apMac", "A8:F9:4B:18:00:01").put("nasIp", nas)
                .put("mac", "5C:70:A3:18:00:01").put("start", "-PT10M").put("in", 1000).put("out", 2000));
        // The disconnect below runs as the signed-in admin.
        signInAdmin();
        new B2BTopActiveUsersService().disconnectUser(user, "root");

        CoaLogPanel panel = new CoaLogPanel();
        // The panel is set as UI content before its fields are used.
        UI.getCurrent().setContent(panel);
        TextField nasFilter = (TextField) byId(panel, DomId.FILTER_IP.getId());
        // typing a bad address, as the browser sends it
        nasFilter.changeVariables(nasFilter, Map.of("curText", "10.23.x", "c", 7));
        // changeVariables carries curText and cursor position 7, the length of "10.23.x", as the
        // browser sends typed text; the partial address must set a component error.
        assertNotNull(nasFilter.getComponentError());
        nasFilter.setValue(nas);
        ((ComboBox) byId(panel, DomId.FILTER_COA_CMD.getId())).setValue(CoaCmd.disconnect);
        panel.reload();

        Grid grid = find(panel, Grid.class);
        // Exactly one row is expected, because the NAS address is random and only disconnect
        // commands pass the filter.
        assertEquals(1, grid.getContainerDataSource().size());
        Object row = grid.getContainerDataSource().getItemIds().iterator().next();
        Item item = grid.getContainerDataSource().getItem(row);
        assertEquals("disconnect", item.getItemProperty(CoaLogField.command.name()).getValue());
        assertEquals("Success", item.getItemProperty(CoaLogField.status.name()).getValue());

        grid.select(row);
        ((Button) byId(panel, DomId.BUTTON_MORE.getId())).click();
        // The details are read from the label of the open SimpleDialog, which must name both the
        // NAS and the user.
        String details = find(window(SimpleDialog.class), Label.class).getValue();
        assertTrue(details.contains(nas) && details.contains(user), details);
    }
}
