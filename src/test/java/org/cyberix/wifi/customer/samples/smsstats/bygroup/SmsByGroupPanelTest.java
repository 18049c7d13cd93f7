/*
 * Records SMS through StatTestSupport.sms, then drives the by-group panel of the SMS statistic
 * view. Each run sets a period, picks a grouping in the combo, clicks reload and reads the grid's
 * rows as space-joined column values. Rows are filtered by the test's own name prefixes, so other
 * data in the database does not change the result. The first test also checks the switch to
 * grouping by domain and an empty earlier day. The second test signs in as a user limited to two
 * domains.
 */
package org.cyberix.wifi.customer.samples.smsstats.bygroup;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.rows;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.sms;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.v7.ui.ComboBox;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.stats.GroupByField;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.views.SmsStatisticView;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

/**
 * SMS statistic → by group counts the portal's code SMS of the period per SSID (name and
 * domain) or per domain, as delivered, confirmed and failed messages and parts; an operator of
 * several domains sees them together.
 */
class SmsByGroupPanelTest extends AppTestBase {

    /**
     * The grouping combo is the one whose items are SmsGroupItem. The item chosen is the one whose
     * field equals the requested GroupByField, and orElseThrow fails if there is none.
     */
    private static void groupBy(SmsByGroupPanel panel, GroupByField field) {
        ComboBox combo = findAll(panel, ComboBox.class).stream().filter(c -> c.getItemIds().stream()
                .anyMatch(SmsByGroupPanel.SmsGroupItem.class::isInstance)).findFirst().orElseThrow();
        combo.select(combo.getItemIds().stream().filter(i -> ((SmsByGroupPanel.SmsGroupItem) i).getField() == field)
                .findFirst().orElseThrow());
    }

    @Test
    void codeSmsBySsidAndByDomain() throws Exception {
        signIn("admin", "admin");
        Instant now = Instant.now();
        // J14GrpA gets one delivered code SMS of 2 parts and one confirmed code SMS of 1 part.
        // This gives the expected row 1 2 1 0: delivered 1, delivered parts 2, confirmed 1, failed
        // 0.
        sms("+79140000011", "portal_code", "J14GrpA", "j14grp.root", now, MessageStatus.DELIVERED, 2);
        sms("+79140000012", "portal_code", "J14GrpA", "j14grp.root", now, MessageStatus.CONFIRMED, 1);
        // J14GrpB has a failed, a sent and a delivered SMS, but the delivered one is not a
        // portal_code SMS. The expected row is therefore 0 0 0 1: only the failure counts, and a
        // SENT status is not counted as delivered.
        sms("+79140000013", "portal_code", "J14GrpB", "j14grp.root", now, MessageStatus.FAILED, 1);
        sms("+79140000014", "portal_code", "J14GrpB", "j14grp.root", now, MessageStatus.SENT, 1);
        sms("+79140000015", "WiFi-Cab. Edit user", "J14GrpB", "j14grp.root", now, MessageStatus.DELIVERED, 1);
        SmsByGroupPanel panel = find(new SmsStatisticView(), SmsByGroupPanel.class);
        LocalDate today = LocalDate.now();
        period(panel, today, today);
        groupBy(panel, GroupByField.SSID);
        clickReload(panel);
        GroupedSmsStatisticGrid grid = find(panel, GroupedSmsStatisticGrid.class);
        String[] columns = {"name", "domain", "delivered", "realDelivered", "confirmed", "failed"};
        // Sorted so that the comparison does not depend on the grid's row order.
        List<String> j14 = rows(grid, columns).stream().filter(r -> r.startsWith("J14Grp")).sorted().toList();
        assertEquals(List.of("J14GrpA j14grp.root 1 2 1 0", "J14GrpB j14grp.root 0 0 0 1"), j14);

        groupBy(panel, GroupByField.DOMAIN);
        clickReload(panel);
        // By domain, both SSIDs merge into j14grp.root with 1 2 1 1. The domain column is filled
        // with the domain again.
        assertEquals(List.of("j14grp.root j14grp.root 1 2 1 1"),
                rows(grid, columns).stream().filter(r -> r.startsWith("j14grp")).toList());

        LocalDate yesterday = today.minusDays(1);
        period(panel, yesterday, yesterday);
        clickReload(panel);
        // All SMS were stamped today, so a period of yesterday lists none of them.
        assertEquals(List.of(), rows(grid, columns).stream().filter(r -> r.startsWith("j14grp")).toList());
    }

    /** An operator of two domains sees, with no domain or SSID chosen, the groups of both domains together. */
    @Test
    void operatorOfTwoDomainsSeesBoth() throws Exception {
        signIn("admin", "admin");
        // The user gets two Cyberix-Domain attributes. The SMS in j14gc.root lies outside them and
        // must not appear.
        CurrentUserPort.get().createAuthUser("j14-twodomains", "superusers", List.of(attr("Cleartext-Password", "pw14"),
                attr("Cyberix-Domain", "j14ga.root"), attr("Cyberix-Domain", "j14gb.root")));
        Instant now = Instant.now();
        sms("+79140000031", "portal_code", "J14Ga", "j14ga.root", now, MessageStatus.DELIVERED, 1);
        sms("+79140000032", "portal_code", "J14Gb", "j14gb.root", now, MessageStatus.CONFIRMED, 1);
        sms("+79140000033", "portal_code", "J14Gc", "j14gc.root", now, MessageStatus.DELIVERED, 1);
        signIn("j14-twodomains", "pw14");
        SmsByGroupPanel panel = find(new SmsStatisticView(), SmsByGroupPanel.class);
        LocalDate today = LocalDate.now();
        period(panel, today, today);
        // Clearing domain and SSID makes the panel cover both of the user's domains together.
        find(panel, DomainOrSsidWidget.class).setSsidDomainValue(null, null);
        groupBy(panel, GroupByField.SSID);
        clickReload(panel);
        // Only the delivered and confirmed columns are read. J14Ga counts one delivered SMS and
        // J14Gb one confirmed SMS.
        assertEquals(List.of("J14Ga j14ga.root 1 0", "J14Gb j14gb.root 0 1"),
                rows(find(panel, GroupedSmsStatisticGrid.class), "name", "domain", "delivered", "confirmed").stream()
                        .filter(r -> r.startsWith("J14G")).sorted().toList());
    }

    /**
     * Builds a RADIUS attribute with the "=" operator, as createAuthUser takes them.
     */
    private static NbiAttr attr(String name, String value) {
        NbiAttr a = new NbiAttr();
        a.setName(name);
        a.setOper("=");
        a.setValue(value);
        return a;
    }
}
