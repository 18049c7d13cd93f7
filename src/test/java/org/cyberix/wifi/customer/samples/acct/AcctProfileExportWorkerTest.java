package org.cyberix.wifi.customer.samples.acct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextField;

/**
 * Statistic → Session statistic profile → Export writes each user's totals of the period in
 * the chosen domain (traffic in megabytes, as the user sees it: received first; time in seconds).
 */
class AcctProfileExportWorkerTest extends AppTestBase {

    @Test
    void exportsPerUserTotalsOfThePeriod() throws Exception {
        signIn("admin", "admin");
        // The random suffix keeps rows stored by earlier runs out of the username filter, so only
        // this test's two sessions are summed.
        String user = "j17e1-" + UUID.randomUUID().toString().substring(0, 8);
        LocalDate day = LocalDate.of(2021, 4, 7);
        NbiStandIn.get().addAccounting(session(user, day, 9, 1_048_576, 3_145_728));
        NbiStandIn.get().addAccounting(session(user, day, 11, 524_288, 0));

        AcctPanelProfile panel = new AcctPanelProfile(false);
        find(panel, LightDomainWidget.class)
                .setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        // The range runs from midnight of the day to midnight of the next, so the sessions at 9
        // and 11 o'clock are both inside it.
        find(panel, LightDateWidget.class).setValue(new DateRangeValue(at(day, 0), at(day.plusDays(1), 0)));
        byId(panel, TextField.class, DomId.FILTER_USERNAME.getId()).setValue(user);
        // reload must run after all filters are set, so that the export works on the filtered
        // rows.
        panel.reload();

        String[] export = export(find(panel, Button.class, b -> "Export".equals(b.getCaption())),
                "acctProfile");
        assertEquals("finished", export[0]);
        // Worked numbers: the out values 3_145_728 + 0 bytes give 3 MB of incoming traffic, the in
        // values 1_048_576 + 524_288 = 1_572_864 bytes give 1.5 MB outgoing, written with a comma
        // and in quotes, and two sessions of 1800 s each give 3600.
        assertEquals("User name;Domain;Incoming traffic;Outgoing traffic;Session time;\n"
                + user + ";root;3;\"1,5\";3600;\n", export[1]);
    }

    /**
     * Every session ends 1800 seconds after it starts, so each one adds half an hour to the
     * session time.
     */
    private static JSONObject session(String user, LocalDate day, int hour, long in, long out) {
        return new JSONObject().put("user", user).put("domain", "root").put("category", "hotspot")
                .put("apDomain", "root").put("ssid", "Guest").put("ssidDomain", "root").put("ssidType", "hotspot")
                .put("apMac", "A8:F9:4B:17:00:01").put("nasIp", "10.17.0.1").put("mac", "AA:17:00:00:00:01")
                .put("ip", "192.168.17.2").put("start", at(day, hour).toInstant().toString())
                .put("stop", at(day, hour).toInstant().plusSeconds(1800).toString()).put("in", in).put("out", out).put("eap", "0");
    }

    private static Date at(LocalDate day, int hour) {
        return Date.from(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }
}
