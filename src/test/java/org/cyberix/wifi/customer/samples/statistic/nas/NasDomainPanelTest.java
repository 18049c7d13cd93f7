/*
 * Signs in, builds a three-level AP domain chain with one session on each level, and drives the AP
 * groups panel of a new StatisticView through the StatTestSupport helpers. The test picks the top
 * domain, sets a one-day period, reloads, and reads the table rows back as strings. A simulated
 * row click then moves the table down one level. A second test hides a column and stores the
 * table's controls. It then reads those controls into a fresh table and restores the setting
 * afterwards.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.domain;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.shared.MouseEventDetails;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → AP groups sums the sessions of the chosen AP domain and of each of its
 * sub-domains for the period; a sub-domain with its own sub-domains opens on a click.
 */
class NasDomainPanelTest extends AppTestBase {

    /**
     * Flattens each row into type, domain, connections, unique accounts, unique MACs, input and
     * output octets, joined by spaces, so a whole table is compared with one assertEquals.
     */
    private static List<String> rows(NasDomainPanel panel) {
        return find(panel, NasDomainTablePanel.class).getValues().stream()
                .map(r -> r.getRowType() + " " + r.getDomain() + " " + r.getConnections() + " " + r.getUniqueAccount() + " "
                        + r.getUniqueMAC() + " " + r.getInputOctets() + " " + r.getOutputOctets())
                .collect(Collectors.toList());
    }

    private static void clickDomain(NasDomainPanel panel, String domainName) {
        NasDomainTablePanel table = find(panel, NasDomainTablePanel.class);
        // Throws NoSuchElementException when the domain has no row on screen; the event is built
        // on that row's container item, so listeners get the same item a real click would give.
        ApDomainStatisticsItem row = table.getValues().stream().filter(r -> domainName.equals(r.getDomain())).findFirst().orElseThrow();
        ItemClickEvent click = new ItemClickEvent(table, table.getContainerDataSource().getItem(row), row, "domain", new MouseEventDetails());
        // Calls every item-click listener of the table directly, which is how the panel learns of
        // the click without a browser.
        table.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(click));
    }

    @Test
    void apDomainsOfThePeriod() throws Exception {
        signIn("admin", "admin");
        String office = domain("root", "j14office", "ap");
        String floor = domain(office, "j14floor", "ap");
        String room = domain(floor, "j14room", "ap");
        LocalDate day = LocalDate.of(2021, 3, 14);
        // Office gets u1; floor and room both get u2, on different MACs, so accounts and MACs
        // count differently in the subtree sums.
        add(session("j14n-u1", "AA:14:04:00:00:01", at(day, 9, 0), at(day, 10, 0), 100, 1000).put("apDomain", office),
                session("j14n-u2", "AA:14:04:00:00:02", at(day, 9, 0), at(day, 10, 0), 200, 2000).put("apDomain", floor),
                session("j14n-u2", "AA:14:04:00:00:03", at(day, 11, 0), at(day, 12, 0), 300, 3000).put("apDomain", room));
        NasDomainPanel panel = find(new StatisticView(), NasDomainPanel.class);
        // Chooses the office domain as FullDomainsCached holds it, which makes office the BACK row
        // of the table.
        find(panel, LightDomainWidget.class).setValue(List.of(FullDomainsCached.get().getDomain(office)), true);
        period(panel, day, day);
        // After the reload the office row sums its whole subtree: 3 sessions, 2 accounts (u1, u2),
        // 3 MACs, 1000+2000+3000 = 6000 input and 100+200+300 = 600 output octets; floor has a
        // sub-domain, so it is a FOLDER with the 2 sessions of u2 only.
        clickReload(panel);
        // received traffic first, as the user sees it
        assertEquals(List.of("BACK " + office + " 3 2 3 6000 600", "FOLDER " + floor + " 2 1 2 5000 500"), rows(panel));

        // Opening floor makes it the BACK row with its own totals and lists room as a LEAF, since
        // room has no sub-domains.
        clickDomain(panel, floor);
        assertEquals(List.of("BACK " + floor + " 2 1 2 5000 500", "LEAF " + room + " 1 1 1 3000 300"), rows(panel));
    }

    @Test
    void hiddenColumnStaysHiddenWhenReadBack() throws Exception {
        signIn("admin", "admin");
        NasDomainTablePanel table = find(find(new StatisticView(), NasDomainPanel.class), NasDomainTablePanel.class);
        // Hides the second column; the first column is checked below as a control that hiding one
        // column leaves the others visible.
        Object column = table.getColumns().get(1).getPropertyId();
        table.getColumn(column).setHidden(true);
        // Persists the column state; the table of the next StatisticView reads it back through
        // loadControls.
        table.storeControls();
        try {
            NasDomainTablePanel again = find(find(new StatisticView(), NasDomainPanel.class), NasDomainTablePanel.class);
            again.loadControls();
            assertTrue(again.getColumn(column).isHidden());
            assertFalse(again.getColumns().get(0).isHidden());
        } finally {
            // Shows the column again and stores that, so the persisted state does not carry into
            // other tests.
            table.getColumn(column).setHidden(false);
            table.storeControls();
        }
    }
}
