/*
 * Sends 1001 templated SMS synchronously through the notification client, with phone numbers
 * sharing a random prefix. It then clicks the outgoing list's Export button. 1001 is one more than
 * a 1000-row page, so the export has to fetch a second page.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;

/**
 * SMS statistic → Outgoing SMS list → Export writes every SMS the gateway sent, page after
 * page (1000 a page).
 */
class SmsOutgoingExportWorkerTest extends AppTestBase {

    @Test
    void exportsEverySentSmsOverSeveralPages() throws Exception {
        signIn("admin", "admin");
        // The prefix is "79" plus a number from 10000 to 99998. With the %04d suffix for 0 to
        // 1000, numbers look like 7912345 followed by 0000, up to 1000.
        String prefix = "79" + (10000 + (int) (Math.random() * 89999));
        for (int i = 0; i < 1001; i++) {
            NotificationClient.getInstance().sendTemplatedSmsSync(prefix + "%04d".formatted(i), "Guest", "root",
                    NotifType.CREATE_USER, "password", Map.of());
        }
        SmsOutgoingListPanel panel = new SmsOutgoingListPanel();
        panel.reload();
        // export gives back the export's status and its text.
        String[] export = export(find(panel, Button.class, b -> "Export".equals(b.getCaption())), "smsOutgoingList");
        assertEquals("finished", export[0]);
        // Only lines starting with this run's prefix are counted; all 1001 must be there.
        assertEquals(1001, Arrays.stream(export[1].split("\n")).filter(row -> row.startsWith(prefix)).count());
    }
}
