/*
 * Offers a monthly schedule editor: a cron fires at a set hour and minute on one day of the month,
 * either in every month or in a chosen set of months. initUI builds the month, day, hour and
 * minute selects. setCron spreads an accepted cron over them, and getCron rebuilds a cron from
 * their values. Day-of-week is always a question mark, because day-of-month is fixed.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.And;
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
import org.cyberix.wifi.customer.widget.cron.selects.DayOfMonthWithSpecialCharSelect;
import org.cyberix.wifi.customer.widget.cron.selects.HourOfDaySelect;
import org.cyberix.wifi.customer.widget.cron.selects.MinuteOfHourSelect;
import org.cyberix.wifi.customer.widget.cron.selects.MonthSelect;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class MonthCronMode implements CronMode {

    private MonthSelect monthSelect;
    private HourOfDaySelect hoursStart;
    private MinuteOfHourSelect minsStart;
    private DayOfMonthWithSpecialCharSelect daysStart;
    private AbstractLayout root;

    @Override
    public boolean cronMatches(Cron cron) {

        CronPattern p = new CronPattern(cron);

        // Second, minute, hour and day-of-month must all be fixed values, and the day may be the L
        // mark. Month may be fixed, unrestricted or a list, and day-of-week must be a question
        // mark. For example, 0 30 8 L 1,6 ? matches, with month as a list of 1 and 6.
        return p.fields(CronFieldName.SECOND, CronFieldName.MINUTE, CronFieldName.HOUR, CronFieldName.DAY_OF_MONTH).are(On.class)
                && p.fields(CronFieldName.MONTH).are(On.class, Always.class, And.class)
                && p.fields(CronFieldName.DAY_OF_WEEK).are(QuestionMark.class)
                && p.fields(CronFieldName.YEAR).areAlwaysOrAbsent();
    }

    @Override
    public void setCron(Cron cron) {
        // The month expression is passed over whole, because MonthSelect.setValue itself tells an
        // unrestricted month, a single month and a list apart.
        monthSelect.setValue(cron.retrieve(CronFieldName.MONTH).getExpression());
        daysStart.setValue(((On) cron.retrieve(CronFieldName.DAY_OF_MONTH).getExpression()));
        hoursStart.setValue(((On) cron.retrieve(CronFieldName.HOUR).getExpression()).getTime().getValue());
        minsStart.setValue(((On) cron.retrieve(CronFieldName.MINUTE).getExpression()).getTime().getValue());
    }

    @Nonnull
    @Override
    public Cron getCron() throws DisplayableException {
        return CronMode

                .builder()

                .withMinute(FieldExpressionFactory.on(minsStart.getValue()))
                .withHour(FieldExpressionFactory.on(hoursStart.getValue()))
                .withDoM(daysStart.getValueWithSpecialChar())
                .withMonth(monthSelect.getValue())
                .withDoW(FieldExpressionFactory.questionMark())
                .instance();
    }

    @Override
    public Component initUI() {

        monthSelect = new MonthSelect();
        daysStart = new DayOfMonthWithSpecialCharSelect();
        hoursStart = new HourOfDaySelect();
        minsStart = new MinuteOfHourSelect();
        root = createBaseLayout();
        root.setCaption(Msg.getMessage("CronExpressionWidget.monthly"));

        root.addComponent(monthSelect);
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.MonthDotStartAt")));

        // Places the day select above a row made of hour, a colon and minute.
        root.addComponent(

                new MVerticalLayout()
                        .withMargin(false)
                        .add(daysStart)
                        .add(new MHorizontalLayout()
                                .add(hoursStart, new Label(":"), minsStart)
                        )
        );
        return root;
    }

    @Override
    public Component getUIComponent() {
        return root;
    }
}
