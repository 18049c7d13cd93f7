/*
 * Gives a rolling window of monthsDiff months that ends at the current instant. It is not aligned
 * to month starts.
 */
package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: последние n месяцев от текущего момента
 */
public class DateRangeLastMonthsCalculator implements DateRangeCalculator {

    /**
     * Диапазон в месяцах
     */
    private final int monthsDiff;

    /**
     * @param monthsDiff диапазон в месяцах
     */
    public DateRangeLastMonthsCalculator(int monthsDiff) {
        this.monthsDiff = monthsDiff;
    }

    @Override
    public CyberixPair<Date, Date> getDates() {
        // For example, 3 on 15 May 10:00 gives 15 February 10:00 to now.
        Date now = new Date();
        // One Date serves as both the end and the base of the start, so the two agree. addMonths
        // clamps the day, so 1 on 31 March starts on the last day of February. A value of 0 gives
        // an empty range, and a negative value puts the start after the end.
        return new CyberixPair<>(DateUtils.addMonths(now, -monthsDiff), now);
    }
}
