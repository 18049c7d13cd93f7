/*
 * Adds three sessions for two users on one day, then opens the session statistic profile of a new
 * StatisticView. It picks root and that day, reloads, and reads the grid rows as text. rows()
 * keeps only users whose names carry the test's prefix, so other data in the database does not
 * matter. The same panel is then filtered by part of a user name and switched to a domain that
 * does not exist.
 */
package org.cyberix.wifi.customer.samples.acct;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.v7.ui.TextField;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Session statistic profile sums each user's sessions of the period in the
 * chosen domain (traffic as the user sees it: received first); the user name filter matches a part
 * of the name; an unknown domain has no sessions.
 */
class AcctPanelProfileTest extends AppTestBase {

    private static List<String> rows(AcctPanelProfile panel) {
        AcctGrid grid = find(panel, AcctGrid.class);
        // Each row becomes name, input octets, output octets and session time in seconds.
        return grid.getContainerDataSource().getItemIds().stream().map(CCAcct.class::cast)
                .filter(a -> a.getUsername().startsWith("j14p-"))
                .map(a -> a.getUsername() + " " + a.getInputOctets() + " " + a.getOutputOctets() + " " + a.getSessionTime())
                .collect(Collectors.toList());
    }

    @Test
    void perUserTotalsOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 12);
        add(session("j14p-anna", "AA:14:02:00:00:01", at(day, 9, 0), at(day, 10, 0), 100, 1000),
                session("j14p-anna", "AA:14:02:00:00:01", at(day, 11, 0), at(day, 11, 30), 50, 500),
                session("j14p-boris", "AA:14:02:00:00:02", at(day, 12, 0), at(day, 12, 10), 7, 70));
        AcctPanelProfile panel = find(new StatisticView(), AcctPanelProfile.class);
        LightDomainWidget domain = find(panel, LightDomainWidget.class);
        domain.setValue(List.of(FullDomainsCached.get().getDomain("root")), true);
        period(panel, day, day);
        clickReload(panel);
        // anna's sessions last 3600 and 1800 seconds, 5400 in all. Her last session figures, 1000
        // and 500, add up to the first column's 1500, and 100 and 50 to 150, the order swapped as
        // the user sees traffic. boris's ten minutes are 600 seconds.
        assertEquals(List.of("j14p-anna 1500 150 5400", "j14p-boris 70 7 600"), rows(panel));

        // The username filter is found by its DOM id among the panel's TextFields.
        findAll(panel, TextField.class).stream().filter(f -> DomId.FILTER_USERNAME.getId().equals(f.getId()))
                .findFirst().orElseThrow().setValue("p-bor");
        clickReload(panel);
        // "p-bor" is part of boris's name only, so anna drops out.
        assertEquals(List.of("j14p-boris 70 7 600"), rows(panel));

        domain.setValue(List.of(new Domain("j14nosuch.root")), true);
        clickReload(panel);
        // No domain by that name holds sessions, so the list is empty.
        assertEquals(List.of(), rows(panel));
    }
}
