/*
 * Holds a task rule as the field value and shows it as text with an edit button. Pressing the
 * button opens SimpleTaskRuleDialog preloaded with the current rule, and on OK stores the rule the
 * dialog rebuilds. Every stored value passes through setInternalValue, which sets the text and
 * enables the field only for SimpleTaskRule values. Both constructors start with a daily rule at
 * the current hour and minute.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.TextButtonField;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskRule;

/**
 * A field for task rule configuration.
 *
 */
public class TaskRuleField extends TextButtonField<TaskRule> {
    /**
     * Passed to the rule dialog, which uses it only for the next-fire preview.
     */
    private TimeZone zone;
    private boolean isOKButtonRemoved;

    /**
     * Creates TaskRuleField with caption
     *
     * @param caption To be set caption
     */
    public TaskRuleField(String caption, TimeZone timeZone) {
        super(caption);
        this.zone = timeZone;

        // Uses the JVM default zone regardless of timeZone; at 14:37 local time the default is
        // daily at 14:37.
        final LocalTime now = LocalTime.now();
        final TaskRule defaultValue = SimpleTaskRule.makeEveryDay(now.getHour(), now.getMinute());
        setValue(defaultValue);
    }

    /**
     * Constructor for using in dialog of selecting time
     *
     * @param caption Captions in dialog
     * @param timeZone To be set time zone
     * @param isUseTimeZone Flag for using time zone in dialog
     * @param isOKButtonRemoved Flag for deleting button OK in dialog
     */
    public TaskRuleField(String caption, TimeZone timeZone, boolean isUseTimeZone, boolean isOKButtonRemoved) {
        super(caption);
        this.isOKButtonRemoved = isOKButtonRemoved;
        this.zone = timeZone;

        // Formatting now in the given zone and parsing it back gives that zone's wall-clock time.
        // At 12:00 UTC with a UTC+3 zone, the default becomes daily at 15:00. Without
        // isUseTimeZone, the JVM default zone is used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (isUseTimeZone) {
            format.setTimeZone(timeZone);
        }

        String strDate = format.format(new Date());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime dateTime = LocalDateTime.parse(strDate, formatter);

        TaskRule defaultValue = SimpleTaskRule.makeEveryDay(dateTime.getHour(), dateTime.getMinute());
        setValue(defaultValue);
    }

    @Override
    protected void onEditButtonPressed() {
        final SimpleTaskRuleDialog dialog = new SimpleTaskRuleDialog(getCaption(), zone);

        if (isOKButtonRemoved) {
            dialog.removeOkButton();
        }

        // Only SimpleTaskRule values are editable here; setInternalValue disables the field for
        // other rule types.
        dialog.setObject((SimpleTaskRule) getValue());
        dialog.setListener(responseType -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                setValue(dialog.getObject());
            }

            return true;
        });

        dialog.show();
    }

    @Override
    public void setInternalValue(TaskRule newValue) {
        super.setInternalValue(newValue);

        // Rules other than SimpleTaskRule are shown by their toString.
        final boolean isSimpleRule = newValue instanceof SimpleTaskRule;
        final String humanDescription = isSimpleRule
                ? TaskInterval.makeDescription((SimpleTaskRule) newValue)
                : newValue.toString();

        setText(humanDescription);
        setEnabled(isSimpleRule);
    }

    public Class<? extends TaskRule> getType() {
        // Always TaskRule.class, whatever rule is stored.
        return TaskRule.class;
    }

    public TimeZone getZone() {
        return zone;
    }
}
