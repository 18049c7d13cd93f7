/*
 * Checks each preset's getDates pair, start first and end second, against dates worked out from
 * LocalDate.now(). Calendar presets must start at midnight on the first day of their day, month or
 * year. Rolling presets are measured back from their end, and the custom period and key lookup are
 * covered at the end.
 */
package org.cyberix.wifi.customer.widget.daterange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.cyberix.wifi.customer.tools.CyberixPair;
import org.junit.jupiter.api.Test;

/**
 * The preset periods of the statistics date-range pickers.
 */
class DateRangePredefinedValueTest {

    /**
     * Uses the system zone, the same one LocalDate.now() uses, so both sides of each comparison
     * agree on the day.
     */
    private static LocalDateTime local(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    @Test
    void calendarPresetsCoverWholeDaysAndMonths() {
        LocalDate today = LocalDate.now();

        CyberixPair<Date, Date> day = DateRangePredefinedValue.today.getDates();
        assertEquals(today.atStartOfDay(), local(day.getParamOne()));

        CyberixPair<Date, Date> yesterday = DateRangePredefinedValue.yesterday.getDates();
        assertEquals(today.minusDays(1).atStartOfDay(), local(yesterday.getParamOne()));
        // Only the date of the end is compared, so any time during yesterday passes.
        assertEquals(today.minusDays(1), local(yesterday.getParamTwo()).toLocalDate());

        CyberixPair<Date, Date> lastMonth = DateRangePredefinedValue.lastMonth.getDates();
        // For any day in March, the first of last month is 1 February.
        LocalDate firstOfLast = today.withDayOfMonth(1).minusMonths(1);
        assertEquals(firstOfLast.atStartOfDay(), local(lastMonth.getParamOne()));
        // The first of this month minus a day, so for March the end falls on the 28th or 29th of
        // February, whatever the month's length.
        assertEquals(firstOfLast.plusMonths(1).minusDays(1), local(lastMonth.getParamTwo()).toLocalDate());

        assertEquals(today.withDayOfYear(1).atStartOfDay(), local(DateRangePredefinedValue.thisYear.getDates().getParamOne()));
        assertEquals(today.withDayOfMonth(1).atStartOfDay(), local(DateRangePredefinedValue.thisMonth.getDates().getParamOne()));
    }

    @Test
    void rollingPresetsAndCustomPeriod() {
        CyberixPair<Date, Date> week = DateRangePredefinedValue.last7Days.getDates();
        // Exactly 7 × 24 × 3600 × 1000 = 604,800,000 ms apart: a rolling window, not whole
        // calendar days.
        assertEquals(7L * 24 * 3600 * 1000, week.getParamTwo().getTime() - week.getParamOne().getTime());

        CyberixPair<Date, Date> months = DateRangePredefinedValue.last3Months.getDates();
        // Three calendar months back from the end, not a fixed number of days.
        assertEquals(local(months.getParamTwo()).minusMonths(3), local(months.getParamOne()));
        assertTrue(months.getParamOne().before(months.getParamTwo()));

        // The custom period has no preset dates and gives null.
        assertNull(DateRangePredefinedValue.freePeriod.getDates());
        // An unknown key falls back to today rather than null.
        assertEquals(DateRangePredefinedValue.today, DateRangePredefinedValue.getByKey("no such key"));
        assertEquals(DateRangePredefinedValue.lastMonth, DateRangePredefinedValue.getByKey("daterangewidget.predefined.lastmonth"));
    }
}
