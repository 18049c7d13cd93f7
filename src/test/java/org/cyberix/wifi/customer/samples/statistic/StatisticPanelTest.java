/*
 * Loads sessions through StatTestSupport, sets the period of the StatisticPanel inside a
 * StatisticView, reloads, and reads totals per RadiusStatisticAction, the CSV of the
 * TablePanelList and the PDF as text. Two tests feed TablePanel rows that are one value short,
 * built by row and nbiRow, which name the values a, b and so on in order. periodAndStepRules
 * checks the static period validation and TimeStep lookup, then the steps StatsParamsPanel offers
 * after getPeriodDates.
 */
package org.cyberix.wifi.customer.samples.statistic;

import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.add;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.at;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.clickReload;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.downloadPdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.pdf;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.period;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.session;
import static org.cyberix.wifi.customer.samples.statistic.StatTestSupport.total;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.TextField;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Graphic draws traffic, users, clients and session time per step of
 * the period, tabulates them for CSV and exports the charts as PDF; the user filter narrows them.
 * Also the period and step rules of the statistics filter bar.
 */
class StatisticPanelTest extends AppTestBase {

    @Test
    void chartsTableAndPdfOfThePeriod() throws Exception {
        signIn("admin", "admin");
        LocalDate day = LocalDate.of(2021, 3, 10);
        // The two sessions give traffic 3600 + 7200 + 1800 + 3600 = 16200 and session time of two
        // hours, 3600 + 3600 = 7200 seconds.
        add(session("j14g-u1", "AA:14:00:00:00:01", at(day, 10, 0), at(day, 11, 0), 3600, 7200),
                session("j14g-u2", "AA:14:00:00:00:02", at(day, 10, 30), at(day, 11, 30), 1800, 3600));
        StatisticPanel panel = find(new StatisticView(), StatisticPanel.class);
        period(panel, day, day);
        clickReload(panel);

        assertEquals(16200, total(panel, RadiusStatisticAction.TRAFFIC_RADIUS_STAT));
        assertEquals(3, total(panel, RadiusStatisticAction.USER_RADIUS_PRESENT));
        assertEquals(3, total(panel, RadiusStatisticAction.CLIENT_RADIUS_PRESENT));
        assertEquals(7200, total(panel, RadiusStatisticAction.SESSTIME_RADIUS_STAT));
        GraphicPanel<?> users = findAll(panel, GraphicPanel.class).stream()
                .filter(g -> RadiusStatisticAction.USER_RADIUS_PRESENT.getCaption().equals(g.getClearName())).findFirst().orElseThrow();
        assertEquals(Set.of("Users online"), users.getData().keySet(), "legend");
        String csv = find(panel, TablePanelList.class).getCsvReport().toString();
        assertTrue(csv.contains("4500") && csv.contains("9000"), csv);
        String pdf = downloadPdf(panel);
        // The PDF is read as text: it must begin with %PDF and hold an image object.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Subtype /Image"), "charts drawn into the PDF");

        // The username filter is found by its DomId among the panel's text fields; with only
        // j14g-u1 left, traffic is 3600 + 7200 = 10800.
        findAll(panel, TextField.class).stream().filter(f -> DomId.FILTER_USERNAME.getId().equals(f.getId()))
                .findFirst().orElseThrow().setValue("j14g-u1");
        clickReload(panel);
        assertEquals(10800, total(panel, RadiusStatisticAction.TRAFFIC_RADIUS_STAT));
        assertEquals(1, total(panel, RadiusStatisticAction.USER_RADIUS_PRESENT));
    }

    @Test
    void aShortNbiRowOfTheTableLeavesItsMissingCellEmpty() throws Exception {
        signIn("admin", "admin");
        TablePanel table = new TablePanel(RadiusStatisticAction.USER_RADIUS_PRESENT);
        table.setValuesFromNbi(List.of(nbiRow(1000L, 5.0, 6.0), nbiRow(2000L, 7.0)), Set.of("a", "b"));
        // The second row holds only "a", so column b reads 6.0 for the first row and null for the
        // second.
        assertEquals(Arrays.asList(6.0, null), column(table, "b"));
    }

    @Test
    void aShortRowOfTheTableLeavesItsMissingCellEmpty() throws Exception {
        signIn("admin", "admin");
        TablePanel table = new TablePanel(RadiusStatisticAction.USER_RADIUS_PRESENT);
        table.setValues(List.of(row(1, 5, 6), row(2, 7)), Set.of("a", "b"));
        assertEquals(Arrays.asList(6.0, null), column(table, "b"));
    }

    /**
     * Names the values "a", "b" and so on by position, the names the tests pass in the column set.
     */
    private static StatisticItemArray row(long time, double... values) {
        StatisticItemArray.Builder row = StatisticItemArray.newBuilder().setTime(time);
        for (int i = 0; i < values.length; i++) {
            row.addItem(ItemGraphSingle.newBuilder().setName(String.valueOf((char) ('a' + i))).setValue(values[i]));
        }
        return row.build();
    }

    private static NbiRadiusStatisticItemArray nbiRow(long time, double... values) {
        NbiRadiusStatisticItemArray row = new NbiRadiusStatisticItemArray();
        row.setTime(time);
        row.setItem(new NbiRadiusItemGraphArray());
        for (int i = 0; i < values.length; i++) {
            NbiRadiusItemGraphSingle item = new NbiRadiusItemGraphSingle();
            item.setName(String.valueOf((char) ('a' + i)));
            item.setValue(values[i]);
            row.getItem().getItem().add(item);
        }
        return row;
    }

    /** The cells of the table's column, in the grid's (time) order. */
    private static List<Object> column(TablePanel table, String name) {
        Container rows = table.getGrid().getContainerDataSource();
        // Reads each row's property of the column, in the order the container gives its item ids.
        return rows.getItemIds().stream().map(id -> rows.getItem(id).getItemProperty(name).getValue()).toList();
    }

    @Test
    void emptyPeriodDrawsNoChart() throws Exception {
        signIn("admin", "admin");
        StatisticPanel panel = find(new StatisticView(), StatisticPanel.class);
        LocalDate empty = LocalDate.of(2021, 3, 1);
        period(panel, empty, empty);
        clickReload(panel);
        assertEquals(0, total(panel, RadiusStatisticAction.TRAFFIC_RADIUS_STAT));
        // A day with no sessions leaves the chart without an image, and the PDF has no image
        // object.
        assertFalse(find(panel, GraphicPanel.class).getChart().getChartImage() != null);
        assertFalse(pdf(panel.getPdfFile()).contains("/Subtype /Image"));
    }

    @Test
    void periodAndStepRules() throws Exception {
        Date start = at(LocalDate.of(2021, 3, 1), 0, 0);
        // 32 steps at most: a day at one hour is fine, two days are not; an inverted period is refused
        assertNull(StatsParamsPanel.validateDatePeriodStatic(start, new Date(start.getTime() + 24 * 3600_000L), TimeStep.hour));
        // The limit is inclusive: exactly 32 hours passes, while one second more fails with a
        // message ending in the day step's name.
        assertNull(StatsParamsPanel.validateDatePeriodStatic(start, new Date(start.getTime() + 32 * 3600_000L), TimeStep.hour));
        assertTrue(StatsParamsPanel.validateDatePeriodStatic(start, new Date(start.getTime() + 32 * 3600_000L + 1000), TimeStep.hour)
                .endsWith(TimeStep.day.getDisplayName()));
        assertTrue(StatsParamsPanel.validateDatePeriodStatic(start, new Date(start.getTime() + 40 * 86400_000L), TimeStep.day) != null);
        assertTrue(StatsParamsPanel.validateDatePeriodStatic(new Date(start.getTime() + 1), start, TimeStep.hour) != null);
        assertNull(StatsParamsPanel.validateDatePeriodStatic(null, start, TimeStep.hour));
        // 400 seconds maps to min5, and Long.MAX_VALUE to month60.
        assertEquals(TimeStep.min5, TimeStep.getBySeconds(400));
        assertEquals(TimeStep.month60, TimeStep.getBySeconds(Long.MAX_VALUE));

        // the steps offered follow the period (as the reload reads it): a preset, or a free period by its length
        signIn("admin", "admin");
        StatsParamsPanel params = new StatsParamsPanel();
        params.setDateRangeValue(new DateRangeValue(DateRangePredefinedValue.last7Days));
        // The step combo is read after getPeriodDates, the call that updates the offered steps
        // from the period.
        params.getPeriodDates();
        assertEquals(List.of(TimeStep.hour6, TimeStep.hour12, TimeStep.day, TimeStep.day2), List.copyOf(params.getStepCombo().getItemIds()));
        period(params, LocalDate.of(2021, 3, 1), LocalDate.of(2021, 3, 1));
        params.getPeriodDates();
        assertEquals(List.of(TimeStep.hour, TimeStep.hour2, TimeStep.hour6, TimeStep.hour12), List.copyOf(params.getStepCombo().getItemIds()));
        // hour6 is chosen before a twenty-day period that offers only day to day14, so getStep
        // falls back to day.
        params.updateStep(TimeStep.hour6);
        period(params, LocalDate.of(2021, 3, 1), LocalDate.of(2021, 3, 20));
        params.getPeriodDates();
        assertEquals(List.of(TimeStep.day, TimeStep.day2, TimeStep.day7, TimeStep.day14), List.copyOf(params.getStepCombo().getItemIds()));
        assertEquals(TimeStep.day, params.getStep(), "a step no longer offered gives way to the first one");
    }
}
