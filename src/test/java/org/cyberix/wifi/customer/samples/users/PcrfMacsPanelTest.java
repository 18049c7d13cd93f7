/*
 * Records one accounting session for a unique user in NbiStandIn, signs in, and shows a
 * PcrfMacsPanel as the UI content. A malformed MAC is typed into the MAC filter and flagged, and
 * then the filter is cleared. The user name filter alone then finds the single bound MAC, which is
 * deleted through the Delete button and its confirmation.
 */
package org.cyberix.wifi.customer.samples.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.data.MacBond;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.TextField;

/**
 * The MAC of a user's session is listed as bound to the user (a malformed MAC in the filter
 * is marked), and is deleted.
 */
class PcrfMacsPanelTest extends AppTestBase {

    @Test
    void boundMacIsListedAndDeleted() throws Exception {
        // A UUID makes the user name unique, so the name filter finds only this session.
        String user = "j18-" + UUID.randomUUID();
        NbiStandIn.get().addAccounting(new JSONObject().put("user", user).put("domain", "root").put("apDomain", "root")
                .put("ssid", "Guest").put("ssidDomain", "root").put("apMac", "A8:F9:4B:18:00:03").put("nasIp", "10.23.0.2")
                .put("mac", "5C:70:A3:18:00:03").put("start", "-PT10M").put("in", 1000).put("out", 2000));
        signInAdmin();
        PcrfMacsPanel panel = new PcrfMacsPanel();
        UI.getCurrent().setContent(panel);

        TextField mac = (TextField) byId(panel, DomId.FILTER_MAC.getId());
        // Sends the text as the browser does while typing; G is not a hex digit, so the field gets
        // a component error.
        mac.changeVariables(mac, Map.of("curText", "5C:7G", "c", 5));
        assertNotNull(mac.getComponentError());
        // Clears the MAC filter, so only the user name narrows the search.
        mac.setValue("");
        ((TextField) byId(panel, DomId.FILTER_USERNAME.getId())).setValue(user);
        panel.reload();
        MacBondGrid grid = find(panel, MacBondGrid.class);
        List<MacBond> rows = grid.getContainer().getItemIds();
        assertEquals(1, rows.size());
        // The bound MAC is the session's device MAC, not the access point's apMac.
        assertEquals("5C:70:A3:18:00:03", rows.get(0).getMac());

        grid.select(rows.get(0));
        ((Button) byId(panel, DomId.BUTTON_DELETE.getId())).click();
        confirm();
        // Reloads after the delete; the grid must then be empty.
        panel.reload();
        assertTrue(grid.getContainer().getItemIds().isEmpty());
    }
}
