package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Calendar;
import java.util.Date;

import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Расчёт даты: последние n часов от текущего момента
 */
public class DateRangeLastHoursCalculator implements DateRangeCalculator {

    /**
     * Диапазон в часах
     */
    private int hoursDiff;

    /**
     * @param hoursDiff диапазон в часах
     */
    public DateRangeLastHoursCalculator(int hoursDiff) {
        this.hoursDiff = hoursDiff;
    }

    @Override
    public CyberixPair<Date, Date> getDates() {
        // End is the current moment and start is hoursDiff hours earlier. For example, hoursDiff
        // 24 at 10:00 gives 10:00 the day before. A negative hoursDiff puts start after end.
        Calendar calendar = Calendar.getInstance();
        Date endDate = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, -hoursDiff);
        Date startDate = calendar.getTime();

        return new CyberixPair<>(startDate, endDate);
    }
}
