/*
 * Checks the by-SSID-type table of the domain statistics view for one AP domain and period. The
 * test creates domain j14dom under root, adds four sessions and sets the tab's domain widget. The
 * rows helper then reloads and flattens the tab's data into strings per type. Setting a domain
 * that was never created must leave only a zero total.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic.domain;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.domain;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.junit.jupiter.api.Test;

/**
 * Domain statistics → by SSID type sums, for the chosen AP domain and period, the traffic,
 * devices and users of hotspot, enterprise and equipment SSIDs, with their total; an unknown
 * domain shows zeros.
 */
class B2BStatDomainTabTest extends AppTestBase {

    /** Type → "received sent MACs users" as the table holds them. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> rows(B2BStatDomainTab tab, LocalDate day) {
        // The period is set before the reload. The cast takes getData as type names mapped to
        // DomainStatTrafficItem, and the TreeMap keeps the rows in name order in failure output.
        period(tab, day, day);
        clickReload(tab);
        Map<String, String> rows = new TreeMap<>();
        ((Map<String, DomainStatTrafficItem>) tab.getData()).forEach((type, i) -> rows.put(type,
                i.getInputOctets() + " " + i.getOutputOctets() + " " + i.getUniqMacsCount() + " " + i.getUniqUsersCount()));
        return rows;
    }

    @Test
    void trafficBySsidTypeOfTheDomain() throws Exception {
        signIn("admin", "admin");
        // domain returns the name of the new AP domain; the sessions use it as apDomain and the
        // widget looks it up.
        String office = domain("root", "j14dom", "ap");
        LocalDate day = LocalDate.of(2021, 3, 20);
        // u1's two sessions and u2's one use the office domain. u3's equipment session has no
        // apDomain, so the domain filter drops it and no Equipment row appears.
        add(session("j14d-u1", "AA:14:0E:00:00:01", at(day, 9, 0), at(day, 10, 0), 100, 1000).put("apDomain", office),
                session("j14d-u1", "AA:14:0E:00:00:02", at(day, 11, 0), at(day, 12, 0), 100, 1000).put("apDomain", office),
                session("j14d-u2", "AA:14:0E:00:00:03", at(day, 9, 0), at(day, 10, 0), 200, 2000).put("apDomain", office)
                        .put("ssidType", "enterprise"),
                session("j14d-u3", "AA:14:0E:00:00:04", at(day, 9, 0), at(day, 10, 0), 5, 7).put("ssidType", "equipment"));
        B2BStatDomainTab tab = find(new B2BDStatDomainView(), B2BStatDomainTab.class);
        LightDomainWidget domain = find(tab, LightDomainWidget.class);
        // The widget takes the cached Domain object found by name, not a new Domain.
        domain.setValue(List.of(FullDomainsCached.get().getDomain(office)), false);
        // Worked numbers: Hotspot is u1's two sessions (100+100 in, 1000+1000 out, two MACs, one
        // user). Enterprise is u2's one session. Total adds them to 400 4000 3 2.
        assertEquals(Map.of("Hotspot", "200 2000 2 1", "Enterprise", "200 2000 1 1", "Total", "400 4000 3 2"), rows(tab, day));
        // Only the PDF header is checked for this table.
        assertTrue(pdf(tab.getPdfFile()).startsWith("%PDF"));

        domain.setValue(List.of(new Domain("j14nosuch.root")), false);
        // Only the Total row is left, all zeros, so rows from the previous domain must not survive
        // the reload.
        assertEquals(Map.of("Total", "0 0 0 0"), rows(tab, day));
    }
}
