/*
 * Records code SMS for one SSID plus SMS that must not count, then drives the by-time panel. The
 * panel is set to today and the chosen SSID, and reload is clicked. The grid's SmsStatusItem rows
 * are summed per hour. The panel's PDF is also checked for drawn charts, and a reload for
 * yesterday is checked to show no messages.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.sms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.SmsStatisticGrid;
import org.cyberix.wifi.customer.samples.views.SmsStatisticView;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

/**
 * SMS statistic → by time counts the portal's code SMS of the chosen SSID per step, as not
 * confirmed (sent or delivered), confirmed and failed, by message and by SMS part, with the share
 * confirmed; the program's own notification SMS are not counted; charts go to PDF.
 */
class SmsByTimePanelTest extends AppTestBase {

    @Test
    void codeSmsOfTheSsidByStep() throws Exception {
        signIn("admin", "admin");
        Instant now = Instant.now();
        // For J14SmsNet, three code SMS are not confirmed: two delivered (1 and 2 parts) and one
        // sent (1 part). That makes 3 messages and 4 parts. One SMS is confirmed, and one failed
        // with 3 parts.
        sms("+79140000001", "portal_code", "J14SmsNet", "root", now, MessageStatus.DELIVERED, 1);
        sms("+79140000002", "portal_code", "J14SmsNet", "root", now, MessageStatus.DELIVERED, 2);
        sms("+79140000003", "portal_code", "J14SmsNet", "root", now, MessageStatus.SENT, 1);
        sms("+79140000004", "portal_code", "J14SmsNet", "root", now, MessageStatus.CONFIRMED, 1);
        sms("+79140000005", "portal_code", "J14SmsNet", "root", now, MessageStatus.FAILED, 3);
        // A program notification SMS on the same SSID must not be counted.
        sms("+79140000006", "WiFi-Cab. Create user", "J14SmsNet", "root", now, MessageStatus.DELIVERED, 1);
        // A code SMS on another SSID is left out by the SSID filter.
        sms("+79140000007", "portal_code", "J14SmsOther", "root", now, MessageStatus.DELIVERED, 1);
        SmsByTimePanel panel = find(new SmsStatisticView(), SmsByTimePanel.class);
        LocalDate today = LocalDate.now();
        period(panel, today, today);
        // Chooses domain root and SSID J14SmsNet.
        find(panel, DomainOrSsidWidget.class).setSsidDomainValue("root", "J14SmsNet");
        clickReload(panel);

        List<SmsStatusItem> rows = find(panel, SmsStatisticGrid.class).getContainerDataSource().getItemIds().stream()
                .map(SmsStatusItem.class::cast).collect(Collectors.toList());
        // A one-day period gives 24 hourly rows.
        assertEquals(24, rows.size(), "one row per hour of the day");
        // All test SMS carry the same instant, so exactly one hourly row has messages. It is
        // printed as message counts, then part counts and the confirmed share.
        List<String> busy = rows.stream().filter(r -> r.getNotConfirmed() + r.getConfirmed() + r.getFailed() > 0)
                .map(r -> r.getNotConfirmed() + " " + r.getConfirmed() + " " + r.getFailed() + " / " + r.getRealNotConfirmed() + " "
                        + r.getRealConfirmed() + " " + r.getRealFailed() + " " + r.getConfirmedRatioPercentage() + "%")
                .collect(Collectors.toList());
        assertEquals(List.of("3 1 1 / 4 1 3 25%"), busy);
        // The PDF text must contain an image object, so the charts were drawn into it.
        assertTrue(pdf(panel.getPdfFile()).contains("/Subtype /Image"), "charts drawn into the PDF");

        LocalDate yesterday = today.minusDays(1);
        period(panel, yesterday, yesterday);
        clickReload(panel);
        // For yesterday, rows still appear but every count is zero.
        assertTrue(find(panel, SmsStatisticGrid.class).getContainerDataSource().getItemIds().stream()
                .map(SmsStatusItem.class::cast).allMatch(r -> r.getNotConfirmed() + r.getConfirmed() + r.getFailed() == 0));
    }
}
