/*
 * Records SMS in a new domain and in root, then opens the outgoing list inside the SMS statistic
 * view attached to the UI. Sets today's period and the new domain, and compares the grid's phone,
 * domain and status columns. Last, narrows the list with the status filter.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.domain;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.rows;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.sms;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.ui.UI;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.views.SmsStatisticView;
import org.junit.jupiter.api.Test;

/**
 * SMS statistic → Outgoing SMS list shows every SMS the gateway sent for the chosen domain
 * in the period, newest first, of any type; the status filter narrows it (sent covers delivered).
 */
class SmsOutgoingListPanelTest extends AppTestBase {

    @Test
    void smsOfTheDomainNewestFirst() throws Exception {
        signIn("admin", "admin");
        // Creates a subdomain j14sms under root; the rows show it as j14sms.root.
        String j14 = domain("root", "j14sms", "service");
        Instant now = Instant.now();
        // The timestamps are 60 seconds apart, so newest first gives a fixed order: 23, 22, 21.
        sms("+79140000021", "portal_code", "Guest", j14, now.minusSeconds(180), MessageStatus.DELIVERED, 1);
        sms("+79140000022", "portal_code", "Guest", j14, now.minusSeconds(120), MessageStatus.CONFIRMED, 1);
        // A notification SMS with no SSID is listed as well, because this list shows every type.
        sms("+79140000023", "WiFi-Cab. Create user", null, j14, now.minusSeconds(60), MessageStatus.SENT, 1);
        // This SMS is in root, so the domain filter leaves it out.
        sms("+79140000024", "portal_code", "Guest", "root", now, MessageStatus.SENT, 1);
        SmsStatisticView view = new SmsStatisticView();
        UI.getCurrent().setContent(view);
        SmsOutgoingListPanel panel = find(view, SmsOutgoingListPanel.class);
        LocalDate today = LocalDate.now();
        period(panel, today, today);
        // The domain is taken from FullDomainsCached and set as the widget's only value.
        find(panel, LightDomainWidget.class).setValue(List.of(FullDomainsCached.get().getDomain(j14)), false);
        SmsOutgoingListGrid grid = find(panel, SmsOutgoingListGrid.class);
        assertEquals(List.of("+79140000023 j14sms.root SENT", "+79140000022 j14sms.root CONFIRMED",
                "+79140000021 j14sms.root DELIVERED"), rows(grid, "phone", "domain", "status"));

        // The sent filter keeps SENT and DELIVERED and drops the CONFIRMED SMS.
        find(panel, SmsStatusFilterField.class).setValue(AggregatedSmsStatus.sent);
        assertEquals(List.of("+79140000023 j14sms.root SENT", "+79140000021 j14sms.root DELIVERED"),
                rows(grid, "phone", "domain", "status"));
    }
}
