/*
 * Builds a statistics filter panel that pairs a date-range widget with a combo box of time steps.
 * Any change of period calls updateStepList, which uses minRangeBorder to shrink the step list to
 * the steps allowed for the chosen predefined range, or for a range inferred from a free period,
 * and keeps the user's last step when it is still allowed. A validator on the period checks custom
 * ranges against the selected step through the overridable validateDatePeriod. The step combo
 * writes every change to the current user's last selected step, which is read back when the combo
 * is built and when the list is refreshed.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.ComboBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;

public class StatsParamsPanel extends FilterLayout {
    private DateRangeWidget period;
    private ComboBox stepCombo;
    
    /**
     * Step that clear() restores, whatever the user picked before.
     */
    private final static TimeStep DEFAULT_TIMESTEP = TimeStep.hour; 
    
    /**
     * Longest custom range allowed, counted in steps: for a step of S seconds the range may span
     * at most 32 × S seconds, so a step of 3600 seconds allows 115200 seconds.
     */
    private final static Integer MEASURE_COUNT = 32;

    /**
     * The period validator calls this instance method, not the static one, so a subclass can
     * change the rule by overriding it.
     */
    public String validateDatePeriod(Date start, Date end, TimeStep timeStep) {
        return validateDatePeriodStatic(start, end, timeStep);
    }
    
    /**
     * Returns null when the range is valid or cannot be checked because a date or the step is
     * missing, otherwise a localized error. The order start-after-end first, then span length,
     * decides which message wins when both apply.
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

        // The message names the step that TimeStep.getBySeconds returns for the maximum span, and
        // it is built before the comparison whether or not it is needed.
        long maxRange = timeStep.getSeconds() * MEASURE_COUNT;
        String message = Msg.getMessage("view.widgets.dateRangeWidget.error.rangeExceed") 
                + (TimeStep.getBySeconds(maxRange)).getDisplayName();
        
        // Converting to seconds truncates, so a 1500 ms difference counts as 1 second.
        long deltaSecs = TimeUnit.MILLISECONDS.toSeconds(
                end.getTime() - start.getTime()
        );
        
        // The test is strict, so a range of exactly 32 steps passes.
        if (deltaSecs > maxRange) {
            return message;
            
        }
        return null;
    }

    public StatsParamsPanel(Component ... firstComponents) {
        buildStatsParamsPanel(firstComponents);
    }

    /**
     * Leading components go in first so they sit before the period widget and the step combo. The
     * validator is registered before stepCombo is assigned; the lambda reads the field only when
     * validation runs, so it needs construction to have finished.
     */
    private void buildStatsParamsPanel(Component ... firstComponents) {
        Arrays.stream(firstComponents).forEach(this::addComponent);

        period = new LightDateWidget();
        // The intersection cast makes the lambda Serializable, which a listener stored on a Vaadin
        // component needs when the session is serialized.
        period.addValueChangeListener((Property.ValueChangeListener & Serializable) (event -> updateStepList()));
        period.addStartEndValidator((Validator & Serializable) o -> {
            // Only custom ranges are checked; predefined ranges are accepted as they are.
            if(period.isCustom()) {
                CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
                if (pair != null) {
                    Date end = pair.getParamTwo();
                    Date start = pair.getParamOne();
                    TimeStep timeStep = (TimeStep) stepCombo.getValue();
                    String error = validateDatePeriod(start, end, timeStep);
                    if(error != null){
                        // Throwing InvalidValueException is how a Vaadin 7 validator reports
                        // failure, and the widget shows the message.
                        throw new Validator.InvalidValueException(error);
                    }
                }
            }
        });

        addComponent(period);

        FormLayout formLayout = new FormLayout();
        formLayout.setSizeUndefined();
        stepCombo = createStepComboComponent();
        formLayout.addComponent(stepCombo);
        addComponent(formLayout);
    }

    /**
     * Uses the widget the caller supplies and repeats the build steps, because
     * buildStatsParamsPanel always creates its own LightDateWidget.
     */
    public StatsParamsPanel(DateRangeWidget period, Component ... firstComponents) {
        this.period = period;
        Arrays.stream(firstComponents).forEach(this::addComponent);
        period.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> updateStepList());
        period.addStartEndValidator((Validator & Serializable) o -> {
            if(period.isCustom()) {
                CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
                if (pair != null) {
                    Date end = pair.getParamTwo();
                    Date start = pair.getParamOne();
                    TimeStep timeStep = (TimeStep) stepCombo.getValue();
                    String error = validateDatePeriod(start, end, timeStep);
                    if(error != null){
                        throw new Validator.InvalidValueException(error);
                    }
                }
            }
        });
        addComponent(period);
        FormLayout formLayout = new FormLayout();
        formLayout.setSizeUndefined();
        stepCombo = createStepComboComponent();
        formLayout.addComponent(stepCombo);
        addComponent(formLayout);
    }


    /**
     * Passes the title flag to FilterLayout and then builds the panel as the no-flag constructor
     * does.
     */
    public StatsParamsPanel(boolean isTitleNeeded, Component ... firstComponents) {
        super(isTitleNeeded);
	buildStatsParamsPanel(firstComponents);
    }

    /**
     * The int parameter only gives this constructor its own signature: the title is always off and
     * the step combo is hidden.
     */
    protected StatsParamsPanel(int isTitleNeeded, Component ... firstComponents) {
        super(false);
        Arrays.stream(firstComponents).forEach(this::addComponent);
        period = new LightDateWidget();
        period.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> updateStepList());
        period.addStartEndValidator((Validator & Serializable) o -> {
            if(period.isCustom()) {
                CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
                if (pair != null) {
                    Date end = pair.getParamTwo();
                    Date start = pair.getParamOne();
                    TimeStep timeStep = (TimeStep) stepCombo.getValue();
                    String error = validateDatePeriod(start, end, timeStep);
                    if(error != null){
                        throw new Validator.InvalidValueException(error);
                    }
                }
            }
        });
        addComponent(period);
        FormLayout formLayout = new FormLayout();
        formLayout.setSizeUndefined();
        stepCombo = createStepComboComponent();
        // A hidden combo still holds a value, so getStep and the validator keep working.
        stepCombo.setVisible(false);
        formLayout.addComponent(stepCombo);
        addComponent(formLayout);
    }
    
    /**
     * Starts with every TimeStep, and updateStepList later replaces the items. Null selection is
     * not allowed, so the user cannot clear the step.
     */
    private ComboBox createStepComboComponent() {
        ComboBox stepComponent = new ComboBox(Msg.getMessage("view.graphic.filter.step"));
        stepComponent.setId(DomId.FILTER_STEP.getId());
        for (TimeStep t : TimeStep.values()) {
            stepComponent.addItem(t);
        }
        stepComponent.setNullSelectionAllowed(false);
        stepComponent.setSizeFull();
        // The stored step is applied before the change listener is attached, so restoring it is
        // not written back to the user.
        stepComponent.setValue(CurrentUser.get().getLastSelectedStep());
        stepComponent.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> saveCurrentValueToUser());
        stepComponent.addStyleName("light-ui-combobox");
        return stepComponent;
    }

    /**
     * Stores the choice on the session's UserInfo so the next combo built and updateStepList can
     * restore it.
     */
    private void saveCurrentValueToUser() {
        UserInfo currentUser = CurrentUser.get();
        currentUser.setLastSelectedStep((TimeStep) stepCombo.getValue());
        
    }

    /**
     * Tells whether a step is offered for a predefined range. A null preValue throws
     * NullPointerException, as switching on a null enum does.
     */
    protected boolean minRangeBorder(TimeStep step, DateRangePredefinedValue preValue) {
        switch (preValue) {
            case hours1:
                return (step == TimeStep.min15 || step == TimeStep.min30);
            case hours8:
                return (step == TimeStep.min15 || step == TimeStep.min30 || step == TimeStep.hour || step == TimeStep.hour2);
            case today:
            case yesterday:
                return (step == TimeStep.hour || step == TimeStep.hour2 || step == TimeStep.hour6 || step == TimeStep.hour12);
            case last7Days:
                return (step == TimeStep.hour6 || step == TimeStep.hour12 || step == TimeStep.day || step == TimeStep.day2);
            case thisMonth :
            case lastMonth:
                return (step == TimeStep.day || step == TimeStep.day2 || step == TimeStep.day7 || step == TimeStep.day14);
            case last3Months :
            case last6Months:
                return (step == TimeStep.day7 || step == TimeStep.day14 || step == TimeStep.month);
            case thisYear:
                return (step == TimeStep.day14 || step == TimeStep.month || step == TimeStep.month2);
            default:
                // freePeriod that was not resolved, and every range not listed above, offers
                // month2 only.
                return  (step == TimeStep.month2);
        }
    }

    /**
     * Rebuilds the step list for the current period and reselects a step; it runs on each period
     * change.
     */
    public void updateStepList() {
        CyberixPair<Date, Date> pair = period.getDatesPair();

        if (pair == null) {
            return;
        }

        Date startDate = pair.getParamOne();
        Date endDate = pair.getParamTwo();

        TimeStep curStep = CurrentUser.get().getLastSelectedStep();

        List<TimeStep> steps; 
        // With an open-ended range, every step is offered.
        if (startDate == null || endDate  == null) {
            steps = Arrays.asList(TimeStep.values());
            
        } else {
            DateRangePredefinedValue pdfValue  = period.getPredefinedValue();
            // A free period is mapped to the nearest predefined category by its length, and the
            // step table for that category is then used.
            if (pdfValue == DateRangePredefinedValue.freePeriod) {
                DateRangePredefinedValue[] drpvalues = DateRangePredefinedValue.values();
                
                // The category depends only on the two dates, not on i, and every branch assigns a
                // value other than freePeriod, so the loop stops at the first entry whose getDates
                // is non-null. If no entry has dates, the category stays freePeriod.
                for (int i = drpvalues.length - 1; i >=0 ; i--) {
                    CyberixPair<Date, Date> dates = drpvalues[i].getDates();
                    if (dates != null) {
                        long hours = TimeUnit.MILLISECONDS.toHours(endDate.getTime() - startDate.getTime());
                        long days = TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startDate.getTime());
                        int monthDiff = TimeTools.getMonthDiff(startDate, endDate);
                        // Hours and days are truncated: a span of 8 h 59 min gives 8 hours and so
                        // hours8; 20 hours gives today; 3 days gives last7Days; 20 days in one
                        // calendar month gives thisMonth; anything longer gives lastMonth. Year
                        // and month come from deprecated Date getters in the default time zone.
                        if (hours <= 8) {
                            pdfValue = DateRangePredefinedValue.hours8;
                        } else if (days == 0) {
                            pdfValue = DateRangePredefinedValue.today;
                        } else if (days <= 7) {
                            pdfValue = DateRangePredefinedValue.last7Days;
                        } else if ((endDate.getYear() == startDate.getYear())
                                && (endDate.getMonth() == startDate.getMonth())) {
                            pdfValue = DateRangePredefinedValue.thisMonth;
                        } else {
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
        // A new container replaces the items, so a value must be chosen again afterwards.
        stepCombo.setContainerDataSource(new IndexedContainer(steps));
        
        // setValue fires the combo listener, so falling back to the first step also overwrites the
        // user's stored step. For example, a stored min15 with last7Days falls back to hour6, the
        // first allowed step in TimeStep declaration order.
        if (steps.contains(curStep)) {
            stepCombo.setValue(curStep);
        } else if (!steps.isEmpty()) {
            stepCombo.setValue(steps.get(0));
        }
        
        
    }
    
    /**
     * Setting the step goes through the listener, so the default is also saved as the user's last
     * step.
     */
    public void clear() {
        stepCombo.setValue(DEFAULT_TIMESTEP);
        period.clear();
    }
    
    public TimeStep getStep() {
        return (TimeStep) stepCombo.getValue();
    }
    
    public CyberixPair<Date, Date> getPeriodDates() {
        return period.updateAndGetDatesPair();
    }
    
    public void setDateRangeValue(DateRangeValue value) {
        period.setValue(value);
    }
    
    public void dropValidation() {
        period.dropValidation();
    }
    
    /**
     * Like any setValue on the combo, this also records the step on the current user.
     */
    public void updateStep(TimeStep update) {
        stepCombo.setValue(update);
    }
    
    public void loadLastSelectedDateRange() {
        period.loadLastSelectedDateRange();
    }
    
    /**
     * If no step is stored, the combo keeps its current value.
     */
    public void loadLastSelectedStep() {
        TimeStep lastSelection = CurrentUser.get().getLastSelectedStep();
        if(lastSelection != null) {
            stepCombo.setValue(lastSelection);
        }
        
    }    

    public DateRangeWidget getPeriod() {
        return period;
    }

    public ComboBox getStepCombo() {
        return stepCombo;
    }
   
}
