/*
 * Offers an hourly schedule editor, where a cron runs every N hours at a chosen minute. initUI
 * must run first, because it creates the two selects and the layout. setCron then copies the hour
 * step and minute of a cron that cronMatches accepted into those selects. getCron reads the
 * selects back into a new cron through the CronMode builder.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.Every;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.cronutils.model.field.expression.On;
import com.cronutils.model.field.expression.QuestionMark;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Label;

import javax.annotation.Nonnull;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.widget.cron.CronMode;
import org.cyberix.wifi.customer.widget.cron.CronPattern;
import org.cyberix.wifi.customer.widget.cron.selects.HourOfDaySelect;
import org.cyberix.wifi.customer.widget.cron.selects.MinuteOfHourSelect;

public class HoursCronMode implements CronMode {

    private MinuteOfHourSelect minutesStart;
    private HourOfDaySelect everyNHoursField;
    private AbstractLayout root;

    @Override
    public boolean cronMatches(Cron cron) {

        CronPattern p = new CronPattern(cron);

        return p.fields(CronFieldName.SECOND, CronFieldName.MINUTE).are(On.class)
                && p.fields(CronFieldName.HOUR).are(Every.class)
                && p.fields(CronFieldName.MONTH).are(Always.class)
                && ((p.fields(CronFieldName.DAY_OF_MONTH).are(QuestionMark.class) && p.fields(CronFieldName.DAY_OF_WEEK).are(Always.class))
                || (p.fields(CronFieldName.DAY_OF_MONTH).are(Always.class) && p.fields(CronFieldName.DAY_OF_WEEK).are(QuestionMark.class)))
                && p.fields(CronFieldName.YEAR).areAlwaysOrAbsent();

    }

    @Override
    public void setCron(Cron cron) {
        // Both casts run unchecked, so the cron must already have passed cronMatches; otherwise a
        // ClassCastException follows. An hour step of 3 sets the select to 3.
        Integer hours = ((Every) cron.retrieve(CronFieldName.HOUR).getExpression()).getPeriod().getValue();
        everyNHoursField.setValue(hours);
        minutesStart.setValue(((On) cron.retrieve(CronFieldName.MINUTE).getExpression()).getTime().getValue());
    }

    @Nonnull
    @Override
    public Cron getCron() throws DisplayableException {
        // Only minute and hour are set here; every other field is whatever CronMode.builder()
        // supplies.
        return CronMode


                .builder()

                .withMinute(FieldExpressionFactory.on(minutesStart.getValue()))
                .withHour(FieldExpressionFactory.every(everyNHoursField.getValue()))

                .instance();

    }

    @Override
    public Component initUI() {
        everyNHoursField = new HourOfDaySelect();
        // Hour 0 is removed, so the step the user can pick runs from 1 to 23.
        everyNHoursField.forbidZeroValue();
        minutesStart = new MinuteOfHourSelect();
        root = createBaseLayout();
        root.setCaption(Msg.getMessage("CronExpressionWidget.hourly"));
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.everyPlural")));
        root.addComponent(everyNHoursField);
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.HoursDotStartAt")));
        root.addComponent(minutesStart);
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.min")));
        return root;
    }

    @Override
    public Component getUIComponent() {
        return root;
    }
}
