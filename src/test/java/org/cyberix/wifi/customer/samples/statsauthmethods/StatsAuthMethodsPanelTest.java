/*
 * Puts three sessions of today into the store, narrows the authentication methods panel of a new
 * StatisticView to one MAC, and reloads it. The sum helper adds up one EAP counter over all grid
 * items, and the final check reads the panel's PDF for a drawn chart.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.v7.ui.TextField;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.function.ToIntFunction;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Authentication methods counts today's sessions by EAP method; the MAC search
 * narrows them to one device; charts go to PDF.
 */
class StatsAuthMethodsPanelTest extends AppTestBase {

    /**
     * Applies the given counter getter to every grid item and adds the results, so the check does
     * not depend on how many rows the grid shows.
     */
    private static int sum(StatsAuthMethodsPanel panel, ToIntFunction<EapMethodTypesItem> method) {
        return find(panel, AuthMethodsGrid.class).getContainerDataSource().getItemIds().stream()
                .mapToInt(i -> method.applyAsInt((EapMethodTypesItem) i)).sum();
    }

    @Test
    void todaysSessionsByEapMethod() throws Exception {
        signIn("admin", "admin");
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Ten minutes ago but never before midnight, so the sessions stay inside today even when
        // the test runs just after midnight.
        Date start = new Date(Math.max(dayStart, System.currentTimeMillis() - 600_000));
        Date stop = new Date(start.getTime() + 60_000);
        // u1's MAC carries two sessions with different eap values; u2's session is on another MAC
        // and is left out by the filter below.
        add(session("j14e-u1", "AA:14:07:00:00:01", start, stop, 1, 1).put("eap", "25").put("category", "enterprise"),
                session("j14e-u1", "AA:14:07:00:00:01", start, stop, 1, 1).put("eap", "13").put("category", "enterprise"),
                session("j14e-u2", "AA:14:07:00:00:02", start, stop, 1, 1).put("eap", "25").put("category", "enterprise"));
        StatsAuthMethodsPanel panel = find(new StatisticView(), StatsAuthMethodsPanel.class);
        // Finds the MAC search field by its input prompt and fails if no prompt mentions MAC.
        findAll(panel, TextField.class).stream().filter(f -> f.getInputPrompt() != null && f.getInputPrompt().contains("MAC"))
                .findFirst().orElseThrow().setValue("AA:14:07:00:00:01");
        clickReload(panel);
        // The two remaining sessions fall one into the PEAP sum and one into the TLS sum; none
        // reaches TTLS.
        assertEquals(List.of(1, 1, 0), List.of(sum(panel, EapMethodTypesItem::getPeap), sum(panel, EapMethodTypesItem::getTls),
                sum(panel, EapMethodTypesItem::getTtls)));
        assertTrue(pdf(panel.getPdfFile()).contains("/Subtype /Image"), "chart drawn into the PDF");
    }
}
