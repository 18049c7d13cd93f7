/*
 * Weekly mode: it accepts crons that fire at one fixed time on chosen weekdays, loads hour, minute
 * and weekday expression into three selects, and builds a cron back from them. initUI creates the
 * selects and the layout, so it must run before setCron, getCron or getUIComponent. setCron
 * expects a cron that cronMatches accepted.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.And;
import com.cronutils.model.field.expression.FieldExpression;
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
import org.cyberix.wifi.customer.widget.cron.selects.DayOfWeekSelect;
import org.cyberix.wifi.customer.widget.cron.selects.HourOfDaySelect;
import org.cyberix.wifi.customer.widget.cron.selects.MinuteOfHourSelect;

/**
 * Режим редактирования cron-выражения, описывающего тот или иной день недели.
 */
public class DayOfWeekCronMode implements CronMode {

	private HourOfDaySelect hoursStart;

	private MinuteOfHourSelect minsStart;

	private DayOfWeekSelect daysOfWeek;

	private AbstractLayout root;

	@Override
	public boolean cronMatches(final Cron cron) {
		final CronPattern p = new CronPattern(cron);

		// A weekday list such as MON,WED is an And and a single day is an On, while day of month
		// must be '?' and month '*'. For example, 0 30 8 ? * MON,WED matches.
		return p.fields(CronFieldName.SECOND, CronFieldName.MINUTE, CronFieldName.HOUR).are(On.class)
				&& p.fields(CronFieldName.DAY_OF_MONTH).are(QuestionMark.class)
				&& p.fields(CronFieldName.MONTH).are(Always.class)
				&& p.fields(CronFieldName.DAY_OF_WEEK).are(On.class, And.class)
				&& p.fields(CronFieldName.YEAR).areAlwaysOrAbsent();
	}

	@Override
	public void setCron(final Cron cron) {
		// These casts hold because cronMatches required On for hour and minute. The second is not
		// read, and getCron sets it to 0.
		hoursStart.setValue(
				((On) cron.retrieve(CronFieldName.HOUR).getExpression()).getTime().getValue());
		minsStart.setValue(
				((On) cron.retrieve(CronFieldName.MINUTE).getExpression()).getTime().getValue());
		final FieldExpression dowExpr = cron.retrieve(CronFieldName.DAY_OF_WEEK).getExpression();
		daysOfWeek.setValue(dowExpr);
	}

	@Override
	@Nonnull
	public Cron getCron() throws DisplayableException {

		final FieldExpression dowExpr = daysOfWeek.getValue();

		// builder supplies second 0, every month and any year. Day of month stays '?' because
		// Quartz does not accept both day of month and day of week being set.
		return CronMode.builder().withMinute(FieldExpressionFactory.on(minsStart.getValue()))
				.withHour(FieldExpressionFactory.on(hoursStart.getValue()))
				.withDoW(dowExpr)
				.withDoM(FieldExpressionFactory.questionMark())
				.instance();
	}

	@Override
	public Component initUI() {
		daysOfWeek = new DayOfWeekSelect();
		hoursStart = new HourOfDaySelect();
		minsStart = new MinuteOfHourSelect();

		root = createBaseLayout();
		root.setCaption(Msg.getMessage("CronExpressionWidget.weekly"));
		root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.every")));
		root.addComponent(daysOfWeek);
		root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.startAt")));
		root.addComponent(hoursStart);
		root.addComponent(new Label(":"));
		root.addComponent(minsStart);

		return root;
	}

	@Override
	public Component getUIComponent() {
		return root;
	}

}
