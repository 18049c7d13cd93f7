/*
 * Gives the whole previous day, derived from today's midnight.
 */
package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: вчера, с 00:00:00 до 23:59:59
 */
public class DateRangeYesterdayCalculator implements DateRangeCalculator {

    @Override
    public CyberixPair<Date, Date> getDates() {
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        // Today's midnight is computed once. For 15 May 10:00 the range is 14 May 00:00:00 to 14
        // May 23:59:59; the end is one second before midnight, not one millisecond.
        return new CyberixPair<>(DateUtils.addDays(today, -1), DateUtils.addSeconds(today, -1));
    }
}
