/*
 * Gives the current month so far: the first day at midnight up to the current instant.
 */
package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: с начала текущего месяца до текущего момента
 */
public class DateRangeThisMonthCalculator implements DateRangeCalculator {

    @Override
    public CyberixPair<Date, Date> getDates() {
        Date now = new Date();
        // Both ends come from the same now, so the start is never later than the end. On 15 May
        // 10:00 this gives 1 May 00:00 to 15 May 10:00.
        return new CyberixPair<>(DateUtils.truncate(now, Calendar.MONTH), now);
    }
}
