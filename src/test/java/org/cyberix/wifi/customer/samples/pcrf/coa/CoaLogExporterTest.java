/*
 * Logs one CoA request through RadiusApi with a random NAS address, signs in and exports the CoA
 * log panel. The export helper returns the status first and the written text second; the text must
 * start with the header row and hold the logged request's fields.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.cyberix.softwlc.pcrf.client.api.RadiusApi;
import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;

/** PCRF → CoA LOG → Export writes the CoA requests the PCRF logged, with the panel's filter. */
class CoaLogExporterTest extends AppTestBase {

    @Test
    void exportsTheLoggedCoaRequests() throws Exception {
        // Each octet is 0 to 249, so the row is unlikely to clash with one left by an earlier run.
        String nas = "10.17." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250);
        CoALog coa = new CoALog();
        coa.setNodeId("pcrf-1");
        coa.setSubCommand("disconnect");
        coa.setCoaType("PERSONAL");
        coa.setNasIp(nas);
        coa.setCompleteDate(Instant.now().toString());
        coa.setResult("success");
        RadiusApi.addCoaLog(coa);

        signIn("admin", "admin");
        CoaLogPanel panel = new CoaLogPanel();
        panel.reload();
        // The button is found by its caption "Export"; "pcrfCoaLog" is passed to the export helper
        // with it.
        String[] export = export(find(panel, Button.class, b -> "Export".equals(b.getCaption())), "pcrfCoaLog");
        assertEquals("finished", export[0]);
        assertTrue(export[1].startsWith("ID;Node id;Command;NAS IP;Queued;Complete;Status;\n"), export[1]);
        assertTrue(export[1].contains(";pcrf-1;disconnect;" + nas + ";"), export[1]);
        // The logged result "success" is written capitalised as "Success".
        assertTrue(export[1].contains(";Success;"), export[1]);
    }
}
