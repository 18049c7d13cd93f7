/*
 * Mutable holder for a date range widget's value: the chosen preset plus start and end dates, any
 * of which may be null. The two-date constructor marks the value as freePeriod, and the
 * preset-only constructor leaves both dates null. toString lists all three fields.
 */
package org.cyberix.wifi.customer.widget.daterange;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DateRangeValue {

    private DateRangePredefinedValue predefinedValue;
    private Date startDate;
    private Date endDate;

    public DateRangeValue(DateRangePredefinedValue predefinedValue, Date startDate, Date endDate) {
        this.predefinedValue = predefinedValue;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public DateRangeValue(DateRangePredefinedValue predefinedValue) {
        this(predefinedValue, null, null);
    }

    public DateRangeValue() {
        this(null, null, null);
    }

    /**
     * For a free period the dates carry the meaning; DateRangeWidget.setInternalValue copies dates
     * into its fields only for this preset.
     */
    public DateRangeValue(Date startDate, Date endDate) {
        this(DateRangePredefinedValue.freePeriod, startDate, endDate);
    }

    public DateRangePredefinedValue getPredefinedValue() {
        return predefinedValue;
    }

    public void setPredefinedValue(DateRangePredefinedValue predefinedValue) {
        this.predefinedValue = predefinedValue;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("predefinedValue", predefinedValue)
                .append("startDate", startDate)
                .append("endDate", endDate)
                .toString();
    }

}
