package org.cyberix.wifi.customer.widget.daterange.calculator;

import java.util.Date;

import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Computes a date interval, start first and end second.
 */
public interface DateRangeCalculator {
    /**
     * Возвращает начало и конец интервала дат.
     */
    CyberixPair<Date, Date> getDates();
}
