/*
 * Specializes the statistics filter for monitoring, where the step combo is hidden and the history
 * is short. Validation rejects ranges that start more than one calendar month before today and
 * does not apply the step-count limit. The step table offers finer minute steps, and a free period
 * maps to more categories: hours1, hours8, today, yesterday, last7Days, thisMonth and lastMonth.
 * updateStepList reaches the inherited widgets through getPeriod and getStepCombo because the base
 * fields are private.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.ui.Component;
import com.vaadin.v7.data.util.IndexedContainer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;

public class StatsParamsPanelMonitoring extends StatsParamsPanel {

    /**
     * Calls the protected int constructor, so the title is off and the step combo is hidden.
     */
    public StatsParamsPanelMonitoring(Component ... firstComponents) {
        super(0, firstComponents);
    }

    /**
     * Static methods are hidden, not overridden, so this instance override is what sends the
     * inherited validator to this class's static rule.
     */
    @Override
    public String validateDatePeriod(Date start, Date end, TimeStep timeStep) {
        return validateDatePeriodStatic(start, end, timeStep);
    }
    
    /**
     * Returns null when a date or the step is missing or the range is accepted. Otherwise it
     * returns the start-after-end error, or the monitoring-range error when the start date falls
     * before the cutoff.
     */
    public static String validateDatePeriodStatic(Date start, Date end, TimeStep timeStep) {
        if((end == null) || (start == null)) {
            return null;
        }
        
        if (timeStep == null) {
            return null;
        }
        
        if (start.compareTo(end) > 0) {
            return Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate");
        }
        LocalDate localDate = start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // minusMonths clamps to a valid day: on the 31st, after a 30-day month, the cutoff is the
        // 30th. Only dates are compared in the system default zone, and isBefore is strict, so a
        // start on the cutoff day passes.
        LocalDate date = LocalDate.now().minusMonths(1L);
        if (localDate.isBefore(date)) {
            // The notification is shown as a side effect on each failed check, on top of the
            // returned message.
            GuiTools.showErrorNotification(
                    Msg.getMessage(
                    "view.widgets.dateRangeWidget.error.wrongMonitoringRange"
                    )
            );
           return Msg.getMessage(
                    "view.widgets.dateRangeWidget.error.wrongMonitoringRange"
                    );
           
       }
        return null;
        
    }

    /**
     * hours1 and hours8 share the minute steps. last3Months, last6Months, thisYear and an
     * unresolved freePeriod all fall to the default and offer month2 only.
     */
    @Override
    protected boolean minRangeBorder(TimeStep step, DateRangePredefinedValue preValue) {
       switch (preValue) {
            case hours1:    
            case hours8:    
                return (step == TimeStep.min1 || 
                        step == TimeStep.min5 || 
                        step == TimeStep.min10 || 
                        step == TimeStep.min15 || 
                        step == TimeStep.min30);
            case today:
            case yesterday:
                return (step == TimeStep.min1 || 
                        step == TimeStep.min5 || 
                        step == TimeStep.min10 || 
                        step == TimeStep.min15 || 
                        step == TimeStep.min30 ||
                        step == TimeStep.hour);
            case last7Days:
                return (step == TimeStep.min15 || 
                        step == TimeStep.min30 || 
                        step == TimeStep.hour ||
                        step == TimeStep.hour6 ||
                        step == TimeStep.hour12);
            case thisMonth :
            case lastMonth:
                return (step == TimeStep.day || 
                        step == TimeStep.day2 || 
                        step == TimeStep.day7 || 
                        step == TimeStep.day14);
            default:
                return  (step == TimeStep.month2);
        }
    }

    /**
     * Follows the same flow as the base method but with finer categories for free periods.
     */
    @Override
    public void updateStepList() {
        CyberixPair<Date, Date> pair = getPeriod().getDatesPair();

        if (pair == null) {
            return;
        }

        Date startDate = pair.getParamOne();
        Date endDate = pair.getParamTwo();

        TimeStep curStep = CurrentUser.get().getLastSelectedStep();

        List<TimeStep> steps; 
        if (startDate == null || endDate  == null) {
            steps = Arrays.asList(TimeStep.values());
            
        } else {
            DateRangePredefinedValue pdfValue  = getPeriod().getPredefinedValue();
            if (pdfValue == DateRangePredefinedValue.freePeriod) {
                DateRangePredefinedValue[] drpvalues = DateRangePredefinedValue.values();
                for (int i = drpvalues.length - 1; i >=0 ; i--) {
                    CyberixPair<Date, Date> dates = drpvalues[i].getDates();
                    if (dates != null) {
                        long hours = TimeUnit.MILLISECONDS.toHours(endDate.getTime() - startDate.getTime());
                        long days = TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
                        int monthDiff = TimeTools.getMonthDiff(startDate, endDate);
                        // Worked spans: 1 h 59 min truncates to 1 hour and gives hours1; 5 hours
                        // gives hours8; 20 hours gives today; 30 hours is 1 day and gives
                        // yesterday; 5 days gives last7Days; 20 days in one month gives thisMonth;
                        // a month difference of 2 or less gives lastMonth. A longer span leaves
                        // freePeriod, so the loop never breaks and only month2 is offered.
                        if (hours <= 1) {
                            pdfValue = DateRangePredefinedValue.hours1;
                        } else if (hours <= 8) {
                            pdfValue = DateRangePredefinedValue.hours8;                    
                        } else if (days == 0) {
                            pdfValue = DateRangePredefinedValue.today;
                        } else if (days == 1) {
                            pdfValue = DateRangePredefinedValue.yesterday;
                        } else if (days <= 7) {
                            pdfValue = DateRangePredefinedValue.last7Days;
                        } else if ((endDate.getYear() == startDate.getYear())
                                && (endDate.getMonth() == startDate.getMonth())) {
                            pdfValue = DateRangePredefinedValue.thisMonth;
                        } else if (monthDiff <= 2) {
                            pdfValue = DateRangePredefinedValue.lastMonth;
                        }
                        if (pdfValue != DateRangePredefinedValue.freePeriod) {
                            break;
                        }
                    }
                    
                }
            } 
                

            
            steps = new ArrayList<>();

            for (TimeStep step : TimeStep.values()) {
                if (minRangeBorder(step, pdfValue)) {
                    steps.add(step);
                }
            }
        }
        // As in the base method, setting the value fires the listener and records the step on the
        // user.
        getStepCombo().setContainerDataSource(new IndexedContainer(steps));
        
        if (steps.contains(curStep)) {
            getStepCombo().setValue(curStep);
        } else if (!steps.isEmpty()) {
            getStepCombo().setValue(steps.get(0));
        }
        
        
    }
    
}
