/*
 * Combines a preset select with start and end date fields into one field whose value is a
 * DateRangeValue. Choosing a preset runs predefinedAction and then records the choice on the
 * current user. updateDates turns the selected preset into concrete dates through its calculator,
 * or normalizes a free period to whole days. getInternalValue only assembles the three inner
 * values, so callers needing current dates for a preset should use updateAndGetDatesPair.
 * loadLastSelectedDateRange restores the user's earlier choice.
 */
package org.cyberix.wifi.customer.widget.daterange;

import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Виджет для выбора диапазона дат. Представляет собой совокупность "поле" DateField для выбора даты начала периода,
 * поле "DateField" для выбора даты конца периода, и "ComboBox" с преопределенными значениями периода. ComboBox
 * отображается как первый компонент всегда. В зависимости от выбранного в ComboBox значения периода, показываются/скрываются
 * поля DateField. Для использования виджета необходимо получить его значение через getValue и привести к
 * DateRangeValue.
 */
public class DateRangeWidget extends CustomField<DateRangeValue> {

    protected final DateField startDate;
    protected final DateField endDate;
    protected final AbstractSelect predefinedValueSelect;
    /**
     * Assigned last in the config constructor, after the default value has been applied; only
     * getInternalValue and clear read it.
     */
    protected final DateRangeWidgetConfig config;

    public DateRangeWidget() {
        this(new DateRangeWidgetConfig());
    }

    public DateRangeWidget(DateRangeWidgetConfig config) {
        super();
        // makeDateField is overridable and called here, so a subclass version runs before that
        // subclass's own fields are set.
        startDate = makeDateField();
        startDate.setId(config.getStartDateDomId());
        endDate = makeDateField();
        endDate.setId(config.getEndDateDomId());
        predefinedValueSelect = createSelectComponent(config);
        // Setting the select already fires its listener, so construction updates field visibility
        // and writes to the current user's saved selection.
        setInternalValue(config.getDefaultValue());
        this.config = config;
    }

    public DateRangeWidget(DateField startDate, DateField endDate) {
        super();
        // The config is created first because the DOM ids for the caller's fields come from it.
        config = new DateRangeWidgetConfig();
        this.startDate = startDate;
        startDate.setId(config.getStartDateDomId());
        this.endDate = endDate;
        endDate.setId(config.getEndDateDomId());
        predefinedValueSelect = createSelectComponent(config);
        setInternalValue(config.getDefaultValue());
    }

    protected AbstractSelect createSelectComponent(DateRangeWidgetConfig config) {
        ComboBox nativeSelect = new ComboBox();
        nativeSelect.addStyleName("light-ui-combobox");
        nativeSelect.setId(config.getPredefinedDomId());
        // Without configured presets, every constant is offered in declaration order, which the
        // LinkedHashSet keeps.
        Set<DateRangePredefinedValue> predefinedValues = config.getPredefinedValues() != null ? config.getPredefinedValues() : new LinkedHashSet<>(Arrays.asList(DateRangePredefinedValue.values()));
        for (DateRangePredefinedValue value : predefinedValues) {
            nativeSelect.addItem(value);
        }
        // With no empty entry, the select keeps a preset once one is set.
        nativeSelect.setNullSelectionAllowed(false);
        nativeSelect.setSizeFull();
        nativeSelect.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            // Visibility is updated before saving, and saving checks isCustom against the same new
            // selection.
            predefinedAction();
            saveCurrentValueToUser();
        });
        return nativeSelect;
    }

    public boolean isCustom() {
        Object obj = predefinedValueSelect.getValue();
        if (obj instanceof DateRangePredefinedValue) {
            DateRangePredefinedValue value = (DateRangePredefinedValue) obj;
            return DateRangePredefinedValue.freePeriod.equals(value);
        }
        // An empty select counts as not custom.
        return false;
    }

    public void predefinedAction() {
        boolean custom = isCustom();
        // Only startDate's visibility is compared, so both fields are shown and hidden together.
        if (startDate.isVisible() != custom) {
            startDate.setVisible(custom);
            endDate.setVisible(custom);
        }
    }

    private void saveCurrentValueToUser() {
        UserInfo currentUser = CurrentUser.get();
        // A preset is remembered only when it is not freePeriod; custom dates are remembered only
        // when both are set, so a half-filled range leaves the earlier saved dates in place.
        if (predefinedValueSelect.getValue() != null && !isCustom()) {
            currentUser.setLastSelectedDateRangeValue((DateRangePredefinedValue) predefinedValueSelect.getValue());
        }
        if (startDate.getValue() != null && endDate.getValue() != null && isCustom()) {
            currentUser.setLastSelectedStartDate((Date) startDate.getValue());
            currentUser.setLastSelectedEndDate((Date) endDate.getValue());
        }

    }

    public void updateDates() {
        Object obj = predefinedValueSelect.getValue();
        UserInfo currentUser = CurrentUser.get();
        if (obj instanceof DateRangePredefinedValue) {
            DateRangePredefinedValue value = (DateRangePredefinedValue) obj;

            boolean custom = DateRangePredefinedValue.freePeriod.equals(value);
            if (!custom) {

                CyberixPair<Date, Date> customDate = value.getDates();
                if (customDate != null) {
                    // The end is written first when the new start lies after the current end, so
                    // neither field's listeners or validators see a start later than the end in
                    // between.
                    if (endDate.getValue() != null && customDate.getParamOne().after((Date) endDate.getValue())) {
                        endDate.setValue(customDate.getParamTwo());
                        startDate.setValue(customDate.getParamOne());
                    } else {
                        startDate.setValue(customDate.getParamOne());
                        endDate.setValue(customDate.getParamTwo());
                    }
                }
                currentUser.setLastSelectedDateRangeValue(value);
            } else {
                // Normalizing first means the dates saved to the user are the whole-day values.
                checkAndCorrectDates(startDate, endDate);
                saveCurrentValueToUser();
            }
        }
    }

    public static void checkAndCorrectDates(DateField startDate, DateField endDate) {

        Date start = (Date) startDate.getValue();
        Date end = (Date) endDate.getValue();


        // The notification only warns; the fields are still normalized below.
        if (start != null && end != null) {
            if (start.compareTo(end) > 0)
                GuiTools.showErrorNotification(Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
        }

        if (start != null) {
            // Example: a start at 14:37 becomes 00:00:00 of that day and an end at 09:10 becomes
            // 23:59:59, so the range covers whole days in the system zone.
            final LocalDateTime l = LocalDateTime.ofInstant(start.toInstant(), ZoneId.systemDefault())
                    .withHour(0).withMinute(0)
                    .withSecond(0).withNano(0);
            startDate.setValue(Date.from(l.atZone(ZoneId.systemDefault()).toInstant()));
        }

        if (end != null) {
            final LocalDateTime l = LocalDateTime.ofInstant(end.toInstant(), ZoneId.systemDefault())
                    .withHour(23).withMinute(59)
                    .withSecond(59);
            endDate.setValue(Date.from(l.atZone(ZoneId.systemDefault()).toInstant()));
        }


    }

    public void addStartEndValidator(Validator v) {
        startDate.addValidator(v);
        endDate.addValidator(v);
    }

    @Override
    public void addValueChangeListener(Property.ValueChangeListener listener) {
        // Registered on all three inner fields rather than on the widget itself, so one
        // updateDates call notifies once for each field it writes.
        predefinedValueSelect.addValueChangeListener(listener);
        startDate.addValueChangeListener(listener);
        endDate.addValueChangeListener(listener);
    }

    public void addPredefinedSelectChangeListener(Property.ValueChangeListener listener) {
        predefinedValueSelect.addValueChangeListener(listener);
    }

    protected DateField makeDateField() {
        DateField field = new DateField();
        field.setResolution(Resolution.DAY);
        field.setDateFormat("yyyy-MM-dd");
        field.setLocale(Msg.getCurrent());
        return field;
    }

    @Override
    protected Component initContent() {
        final HorizontalLayout outerLayout = new HorizontalLayout();
        outerLayout.setStyleName("daterangewidget");
        outerLayout.addComponent(predefinedValueSelect);
        outerLayout.addComponent(startDate);
        outerLayout.addComponent(endDate);
        return outerLayout;
    }

    public DateRangePredefinedValue getPredefinedValue() {
        return (DateRangePredefinedValue) predefinedValueSelect.getValue();
    }

    @Override
    protected DateRangeValue getInternalValue() {
        DateRangePredefinedValue predefinedValue = (DateRangePredefinedValue) predefinedValueSelect.getValue();
        Date startDateValue = (Date) startDate.getValue();
        Date endDateValue = (Date) endDate.getValue();
        // With period checking on, a missing date or a start after the end gives null instead of a
        // value, and the reversed case also shows an error notification each time the value is
        // read.
        if (config.isCheckDatePeriod()) {
            if (startDateValue == null || endDateValue == null) {
                return null;
            }
            if (startDateValue.compareTo(endDateValue) > 0) {
                GuiTools.showErrorNotification(Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate"));
                return null;
            }
        }
        // Without checking, dates may be null, and for a preset they are whatever updateDates or
        // clear last wrote.
        return new DateRangeValue(predefinedValue, startDateValue, endDateValue);
    }

    @Override
    protected void setInternalValue(DateRangeValue newValue) {
        predefinedValueSelect.setValue(newValue.getPredefinedValue());
        // Dates are taken from the new value only for freePeriod; for a preset they are left for
        // updateDates to fill.
        if (newValue.getPredefinedValue() == DateRangePredefinedValue.freePeriod) {
            startDate.setValue(newValue.getStartDate());
            endDate.setValue(newValue.getEndDate());
        }
    }

    @Override
    public void clear() {

        // The key comes from the configured default if there is one, otherwise from the
        // application's statistic interval setting; getByKey maps an unknown key to today.
        String statisticIntervalKey = config.getDefaultValue() == null ? App.getInstance().getSettings().getStatisticIntervalKey() : config.getDefaultValue().getPredefinedValue().getKey();
        DateRangePredefinedValue value = DateRangePredefinedValue.getByKey(statisticIntervalKey);
        CyberixPair<Date, Date> vl = value.getDates();
        // freePeriod yields no dates, so clearing to it changes nothing.
        if (vl != null) {
            setValue(new DateRangeValue(value, vl.getParamOne(), vl.getParamTwo()));
        }
    }

    public CyberixPair<Date, Date> updateAndGetDatesPair() {
        // Recomputes the dates first so that a preset's range is current before it is read.
        updateDates();
        return getDatesPair();
    }

    public CyberixPair<Date, Date> getDatesPair() {
        DateRangeValue value = (DateRangeValue) getValue();
        // A rejected or missing value gives a pair of nulls, never a null pair.
        if (value == null) {
            return new CyberixPair<>(null, null);
        }
        return new CyberixPair<>(value.getStartDate(), value.getEndDate());
    }

    public void dropValidation() {
        // Clears any error shown on either date field; the validators stay attached.
        startDate.setComponentError(null);
        endDate.setComponentError(null);
    }

    @Override
    public Class<? extends DateRangeValue> getType() {
        return DateRangeValue.class;
    }

    public void loadLastSelectedDateRange() {
        UserInfo currentUser = CurrentUser.get();
        DateRangePredefinedValue dateRangeValue = currentUser.getLastSelectedDateRangeValue();
        Date startDateValue = currentUser.getLastSelectedStartDate();
        Date endDateValue = currentUser.getLastSelectedEndDate();

        // The saved preset is restored only when the select is not on freePeriod; isCustom is then
        // checked again, so the saved dates apply only if the select is custom at that point.
        if (!isCustom() && dateRangeValue != null) {
            predefinedValueSelect.setValue(dateRangeValue);
        }
        if (isCustom() && startDateValue != null && endDateValue != null) {
            startDate.setValue(startDateValue);
            endDate.setValue(endDateValue);
        }
    }
}
