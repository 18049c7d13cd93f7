/*
 * Gives today so far: midnight of the current day up to the current instant.
 */
package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: сегодня, с 00:00:00 до текущего момента
 */
public class DateRangeTodayCalculator implements DateRangeCalculator {

    @Override
    public CyberixPair<Date, Date> getDates() {
        Date now = new Date();
        // The truncation to DATE keeps the date and zeroes the time. 15 May 10:00 gives 15 May
        // 00:00 to 15 May 10:00.
        return new CyberixPair<>(DateUtils.truncate(now, Calendar.DATE), now);
    }
}
