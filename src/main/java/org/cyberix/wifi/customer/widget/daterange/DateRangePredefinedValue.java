/*
 * Lists the preset periods offered by the date range widget, each pairing a message key for its
 * localized caption with a calculator that produces the start and end dates. The widget shows
 * constants through toString and asks getDates for the range. freePeriod has no calculator, and
 * callers treat it as the marker for a range the user enters. getByKey turns a stored key back
 * into a constant.
 */
package org.cyberix.wifi.customer.widget.daterange;

import java.util.Date;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeLastHoursCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeLastMonthCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeLastMonthsCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeThisMonthCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeThisYearCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeTodayCalculator;
import org.cyberix.wifi.customer.widget.daterange.calculator.DateRangeYesterdayCalculator;

public enum DateRangePredefinedValue {

    hours1("daterangewidget.predefined.hours1"                                  , new DateRangeLastHoursCalculator(1)),
    hours8("daterangewidget.predefined.hours8"                                  , new DateRangeLastHoursCalculator(8)),
    today("daterangewidget.predefined.today"                                    , new DateRangeTodayCalculator()),
    yesterday("daterangewidget.predefined.yesterday"                            , new DateRangeYesterdayCalculator()),
    /**
     * Seven days expressed in hours for the hour-based calculator: 7*24 gives 168.
     */
    last7Days("daterangewidget.predefined.7days"                                , new DateRangeLastHoursCalculator(7*24)),
    thisMonth("daterangewidget.predefined.thismonth"                            , new DateRangeThisMonthCalculator()),
    lastMonth("daterangewidget.predefined.lastmonth"                            , new DateRangeLastMonthCalculator()),
    last3Months("daterangewidget.predefined.3months"                            , new DateRangeLastMonthsCalculator(3)),
    last6Months("daterangewidget.predefined.6months"                            , new DateRangeLastMonthsCalculator(6)),
    thisYear("daterangewidget.predefined.thisyear"                              , new DateRangeThisYearCalculator()),

    freePeriod("daterangewidget.predefined.custom"                              , null);

    private String key;
    private DateRangeCalculator calculator;

    DateRangePredefinedValue(String key, DateRangeCalculator calculator) {
        this.key = key;
        this.calculator = calculator;
    }

    public String getDescriptionMsg() {
        return Msg.getMessage(key);
    }

    public CyberixPair<Date, Date> getDates() {
        // Returns null only for freePeriod, the one constant built without a calculator.
        return calculator != null ? calculator.getDates() : null;
    }

    @Override
    public String toString() {
        // Returns the translated caption, so a select that shows items by their string form
        // displays text in the current language.
        return getDescriptionMsg();
    }

    public static DateRangePredefinedValue getByKey(String descriptionKey) {
        for (DateRangePredefinedValue dateRangePredefinedValue : values()
                ) {
            if (dateRangePredefinedValue.getKey().equals(descriptionKey)) {
                return dateRangePredefinedValue;
            }
        }
        // An unknown or null key yields today rather than null, so callers always get a constant.
        return today;
    }

    public String getKey() {
        return this.key;
    }
}
