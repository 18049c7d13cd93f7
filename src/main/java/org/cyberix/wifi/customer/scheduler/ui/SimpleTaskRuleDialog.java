/*
 * Lets a user build a SimpleTaskRule from an interval choice, an hour and minute, and a day of
 * month or a day of week, and previews when that rule would next fire. Every input change and
 * every interval switch rebuilds a rule through getObject and writes its next fire time into a
 * read-only field. An interval switch also shows only the day input that interval uses. setObject
 * first stores the given rule with the superclass and then copies its reference time into the
 * inputs. getObject can then fall back to that stored rule when validation fails, and can reuse
 * its anchor month for quarterly rules.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.crud.IntNumberField;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.tools.TimeTools;

public class SimpleTaskRuleDialog extends SimpleDialog<SimpleTaskRule> {

    private final OptionGroup intervalField;

    private final IntNumberField hourField;
    private final IntNumberField minuteField;

    private final IntNumberField dayOfMonthField;
    private final ComboBox dayOfWeekField;
    private final TextField nextFireTime;
    /**
     * Used only to adjust the current time for the next-fire preview; getObject builds its rules
     * without passing this zone.
     */
    private final TimeZone timezone;

    public SimpleTaskRuleDialog(String dialogTitle, TimeZone zone) {
        super(dialogTitle, new VerticalLayout());
        final VerticalLayout content = (VerticalLayout) getDialogContent();

        this.timezone = zone;

        intervalField = new OptionGroup();
        intervalField.addItems(Arrays.asList(TaskInterval.values()));
        intervalField.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ID_TOSTRING);
        intervalField.setWidth(100, Sizeable.Unit.PERCENTAGE);
        content.addComponent(intervalField);

        final Label timeLabel = new Label(SchedulerLangLabel.RULE_DIALOG_TIME.text());
        content.addComponent(timeLabel);

        final HorizontalLayout timeLayout = new HorizontalLayout();
        hourField = new IntNumberField(true);
        // Hours are limited to 0..23 and minutes below to 0..59, and each change refreshes the
        // preview, including changes made by setObject.
        hourField.setMaxValue(23);
        hourField.setMinValue(0);
        hourField.setMaxLength(2);
        hourField.setWidth(70, Sizeable.Unit.PIXELS);
        hourField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            refreshNextFireTime();
        });

        minuteField = new IntNumberField(true);
        minuteField.setMaxValue(59);
        minuteField.setMinValue(0);
        minuteField.setMaxLength(2);
        minuteField.setWidth(70, Sizeable.Unit.PIXELS);
        minuteField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            refreshNextFireTime();
        });

        timeLayout.addComponents(hourField, new Label(":"), minuteField);
        timeLayout.setSpacing(true);
        content.addComponent(timeLayout);
        content.setComponentAlignment(timeLayout, Alignment.MIDDLE_CENTER);

        dayOfMonthField = new IntNumberField(SchedulerLangLabel.RULE_DIALOG_DAY_OF_MONTH.text());
        dayOfMonthField.setMinValue(1);
        // The cap of 28 keeps every accepted day present in every month, February included.
        dayOfMonthField.setMaxValue(28);
        dayOfMonthField.setMaxLength(2);
        dayOfMonthField.setWidth(100, Sizeable.Unit.PERCENTAGE);
        // A text change fires while the user types, before the field commits its value. Copying
        // the text into the value lets getObject read the typed day at once, so the preview
        // follows each keystroke.
        dayOfMonthField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            dayOfMonthField.setValue(event.getText());
            refreshNextFireTime();
        });
        content.addComponent(dayOfMonthField);

        dayOfWeekField = new ComboBox(SchedulerLangLabel.RULE_DIALOG_DAY_OF_WEEK.text());
        dayOfWeekField.setTextInputAllowed(false);
        dayOfWeekField.setNullSelectionAllowed(false);
        // The items are the DayOfWeek constants themselves, with the explicit captions set below,
        // so getValue returns a DayOfWeek that getObject casts directly.
        dayOfWeekField.setItemCaptionMode(AbstractSelect.ItemCaptionMode.EXPLICIT);
        dayOfWeekField.setWidth(100, Sizeable.Unit.PERCENTAGE);
        dayOfWeekField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            refreshNextFireTime();
        });
        content.addComponent(dayOfWeekField);

        for (final DayOfWeek dayOfWeek : DayOfWeek.values()) {
            dayOfWeekField.addItem(dayOfWeek);
            // Captions are full standalone day names in the current UI locale from Msg.
            final String caption = dayOfWeek.getDisplayName(TextStyle.FULL_STANDALONE, Msg.getCurrent());
            dayOfWeekField.setItemCaption(dayOfWeek, caption);
        }

        nextFireTime = new TextField(SchedulerLangLabel.RULE_DIALOG_NEXT_FIRE_TIME.text());
        nextFireTime.setReadOnly(true);
        nextFireTime.setWidth(100, Sizeable.Unit.PERCENTAGE);
        content.addComponent(nextFireTime);

        // This listener reads dayOfMonthField and dayOfWeekField, so it is attached only after
        // both are assigned. Daily hides both day inputs, weekly shows only the weekday, and
        // monthly and quarterly show only the day of month.
        intervalField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            final TaskInterval value = (TaskInterval) intervalField.getValue();

            switch (value) {
                case EVERY_DAY:
                    dayOfMonthField.setVisible(false);
                    dayOfWeekField.setVisible(false);
                    break;

                case EVERY_WEEK:
                    dayOfMonthField.setVisible(false);
                    dayOfWeekField.setVisible(true);
                    break;

                case EVERY_MONTH:
                case EVERY_QUARTER:
                    dayOfMonthField.setVisible(true);
                    dayOfWeekField.setVisible(false);
                    break;

                default:
                    break;
            }

            refreshNextFireTime();
        });

        setOkButtonEnabled(true, null);
    }

    @Override
    public SimpleTaskRule getObject() {
        // When validation fails, the rule last given to setObject is returned unchanged instead of
        // one built from half-typed inputs.
        if (!validate()) {
            return super.getObject();
        }

        // Empty inputs fall back to daily, 00:00, day 1 and Monday. Only the inputs the interval
        // uses matter: EVERY_MONTH with hour 7, minute 5 and day 15 yields makeEveryMonth(15, 7,
        // 5), and the weekday is ignored.
        final TaskInterval interval = (TaskInterval) ObjectUtils.defaultIfNull((TaskInterval) intervalField.getValue(), TaskInterval.EVERY_DAY);
        final int hour = (Integer) ObjectUtils.defaultIfNull(hourField.getIntegerValue(), 0);
        final int minute = (Integer) ObjectUtils.defaultIfNull(minuteField.getIntegerValue(), 0);
        final int dayOfMonth = (Integer) ObjectUtils.defaultIfNull(dayOfMonthField.getIntegerValue(), 1);
        final DayOfWeek dayOfWeek = (DayOfWeek) ObjectUtils.defaultIfNull((DayOfWeek) dayOfWeekField.getValue(), DayOfWeek.MONDAY);

        switch (interval) {
            case EVERY_DAY:
                return SimpleTaskRule.makeEveryDay(hour, minute);

            case EVERY_WEEK:
                return SimpleTaskRule.makeEveryWeek(dayOfWeek, hour, minute);

            case EVERY_MONTH:
                return SimpleTaskRule.makeEveryMonth(dayOfMonth, hour, minute);

            case EVERY_QUARTER:
                // An edited quarterly rule keeps its own anchor month; otherwise the quarter is
                // anchored on the current month from the system clock, not the dialog's zone.
                final SimpleTaskRule edited = super.getObject();
                // For example, editing a monthly rule in May and switching it to quarterly anchors
                // the quarter on May. Reopening a rule that is already quarterly keeps the month
                // of its stored reference time, whatever the current month is.
                final boolean keepAnchor = edited != null
                        && TaskInterval.valueOf(edited.getInterval()) == TaskInterval.EVERY_QUARTER;
                return SimpleTaskRule.makeEveryQuarter(
                        keepAnchor ? edited.getReferenceTime().getMonth() : LocalDate.now().getMonth(),
                        dayOfMonth, hour, minute);

            default:
                // Unreachable with the four constants handled above; a new TaskInterval constant
                // needs its own case here.
                throw new AssertionError("unknown interval: " + interval);
        }
    }

    @Override
    public void setObject(SimpleTaskRule value) {
        super.setObject(value);

        // value must not be null, since its reference time is read right away.
        final LocalDateTime referenceTime = value.getReferenceTime();

        // Setting the interval first fires its listener, which sets the day visibility and
        // refreshes the preview. The hour, minute and weekday setters below may refresh it again.
        intervalField.setValue(TaskInterval.valueOf(value.getInterval()));
        hourField.setConvertedValue(referenceTime.getHour());
        minuteField.setConvertedValue(referenceTime.getMinute());
        // The day-of-month field has only a text change listener, so this assignment by itself
        // does not refresh the preview.
        dayOfMonthField.setConvertedValue(referenceTime.getDayOfMonth());
        dayOfWeekField.setValue(referenceTime.getDayOfWeek());
    }

    private void refreshNextFireTime() {
        SimpleTaskRule rule = getObject();

        // The current time is passed through TimeTools.fromDefaultTimeZone with the dialog's zone,
        // and the next valid time after that result is what the field shows.
        final Date nowInZone = TimeTools.fromDefaultTimeZone(new Date(), timezone);
        final Date date = rule.toCronExpression().getNextValidTimeAfter(nowInZone);
        // The field is read-only for the user, and a read-only Vaadin 7 field rejects setValue, so
        // it is unlocked just for this write.
        nextFireTime.setReadOnly(false);
        nextFireTime.setValue(Convert.getTableDateTime(date));
        nextFireTime.setReadOnly(true);
    }

}
