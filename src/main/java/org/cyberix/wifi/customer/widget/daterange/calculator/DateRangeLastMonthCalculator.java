/*
 * Gives the whole previous calendar month in the default time zone, both ends derived from one
 * truncated instant.
 */
package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: прошлый месяц, с первого дня 00:00:00 до последнего дня 23:59:59
 */
public class DateRangeLastMonthCalculator implements DateRangeCalculator {

    @Override
    public CyberixPair<Date, Date> getDates() {
        Date thisMonth = DateUtils.truncate(new Date(), Calendar.MONTH);
        // For example, on 15 May 10:00 the truncation gives 1 May 00:00. The range is then 1 April
        // 00:00:00 to 30 April 23:59:59.000.
        return new CyberixPair<>(DateUtils.addMonths(thisMonth, -1), DateUtils.addSeconds(thisMonth, -1));
    }
}
