/*
 * Reads the session counts shown by the PCRF info tab, adds an accounting record and then
 * disconnects that user, checking each count changes by one. count reloads the tab and parses the
 * count of one row out of the label's HTML table.
 */
package org.cyberix.wifi.customer.samples.pcrf.info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersService;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.v7.ui.Label;

/**
 * The PCRF info shows the sessions by state; a new session counts as opened, and once
 * ended as closed.
 */
class PcrfInfoTabTest extends AppTestBase {

    private static long count(PcrfInfoTab tab, String label) {
        tab.reload();
        String text = find(tab, Label.class).getValue();
        // The label is quoted so its spaces and comma match literally; the captured cell may
        // contain dots, hence the parse through Double, so "12.0" counts as 12.
        Matcher m = Pattern.compile(Pattern.quote(label) + "</td><td[^>]*>([0-9.]+)<").matcher(text);
        // -1 stands for a row the label lacks.
        return m.find() ? (long) Double.parseDouble(m.group(1)) : -1;
    }

    @Test
    void sessionsAreCountedByState() throws Exception {
        signInAdmin();
        PcrfInfoTab tab = new PcrfInfoTab();
        long opened = count(tab, "Opened");
        long closed = count(tab, "Closed, await deletion");
        long stored = count(tab, "Total entries at database");

        String user = "j18-" + UUID.randomUUID();
        NbiStandIn.get().addAccounting(new JSONObject().put("user", user).put("domain", "root").put("apDomain", "root")
                .put("ssid", "Guest").put("ssidDomain", "root").put("apMac", "A8:F9:4B:18:00:02").put("nasIp", "10.23.0.1")
                .put("mac", "5C:70:A3:18:00:02").put("start", "-PT10M").put("in", 1000).put("out", 2000));
        // A new session adds one to "Opened" and one to the stored total.
        assertEquals(opened + 1, count(tab, "Opened"));
        assertEquals(stored + 1, count(tab, "Total entries at database"));

        new B2BTopActiveUsersService().disconnectUser(user, "root");
        // After the disconnect "Opened" is back to its first value and "Closed, await deletion"
        // has one more.
        assertEquals(opened, count(tab, "Opened"));
        assertEquals(closed + 1, count(tab, "Closed, await deletion"));
    }
}
