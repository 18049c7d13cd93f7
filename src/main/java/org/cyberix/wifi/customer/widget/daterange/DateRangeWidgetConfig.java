/*
 * Holds the settings a date range widget is built from: the DOM ids of its start, end and
 * predefined-period fields, a default range, a period-check flag and an optional set of predefined
 * periods. The no-argument constructor derives the default from the application's statistic
 * interval key, while the other takes a ready default from the caller. Both set the same DOM ids
 * and turn the period check on. Everything except predefinedDomId and defaultValue can be changed
 * later through setters.
 */
package org.cyberix.wifi.customer.widget.daterange;

import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.App;

public class DateRangeWidgetConfig {
    private String startDateDomId;
    private String endDateDomId;
    private String predefinedDomId;

    private DateRangeValue defaultValue;

    private boolean checkDatePeriod;

    /**
     * Stays null until setPredefinedValues is called, since neither constructor assigns it.
     */
    private Set<DateRangePredefinedValue> predefinedValues;

    /**
     * Needs App.getInstance() and its settings at construction time; the default range gets the
     * predefined period looked up by the configured key.
     */
    public DateRangeWidgetConfig() {
        checkDatePeriod = true;

        startDateDomId = DomId.FILTER_DATE_START.getId();
        endDateDomId = DomId.FILTER_DATE_END.getId();
        predefinedDomId = DomId.FILTER_DATE_PREDEFINED.getId();

        this.defaultValue = new DateRangeValue();
        String statisticIntervalKey = App.getInstance().getSettings().getStatisticIntervalKey();
        DateRangePredefinedValue dateRangePredefinedValue = DateRangePredefinedValue.getByKey(statisticIntervalKey);
        defaultValue.setPredefinedValue(dateRangePredefinedValue);
    }

    /**
     * Stores the caller's value as given instead of building a fresh DateRangeValue.
     */
    public DateRangeWidgetConfig(DateRangeValue defaultValue) {
        checkDatePeriod = true;
        startDateDomId = DomId.FILTER_DATE_START.getId();
        endDateDomId = DomId.FILTER_DATE_END.getId();
        predefinedDomId = DomId.FILTER_DATE_PREDEFINED.getId();

        this.defaultValue = defaultValue;
    }

    public boolean isCheckDatePeriod() {
        return checkDatePeriod;
    }

    public void setCheckDatePeriod(boolean checkDatePeriod) {
        this.checkDatePeriod = checkDatePeriod;
    }

    public String getStartDateDomId() {
        return startDateDomId;
    }

    public void setStartDateDomId(String startDateDomId) {
        this.startDateDomId = startDateDomId;
    }

    public String getEndDateDomId() {
        return endDateDomId;
    }

    public void setEndDateDomId(String endDateDomId) {
        this.endDateDomId = endDateDomId;
    }

    public String getPredefinedDomId() {
        return predefinedDomId;
    }

    public DateRangeValue getDefaultValue() {
        return defaultValue;
    }

    public Set<DateRangePredefinedValue> getPredefinedValues() {
        return predefinedValues;
    }

    public void setPredefinedValues(Set<DateRangePredefinedValue> predefinedValues) {
        this.predefinedValues = predefinedValues;
    }

    @Override
    public String toString() {
        // Leaves out predefinedDomId and predefinedValues.
        return new ToStringBuilder(this)
                .append("startDateDomId", startDateDomId)
                .append("endDateDomId", endDateDomId)
                .append("checkDatePeriod", checkDatePeriod)
                .append("defaultValue", defaultValue)
                .toString();
    }
}
