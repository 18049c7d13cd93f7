/*
 * Mode for crons that fire at a fixed hour and minute every N days of the month: cronMatches
 * requires an Every day of month with '?' as day of week. setCron copies N, hour and minute into
 * three selects, and getCron rebuilds the cron from them. initUI creates the selects and the
 * layout, so it must run before the other methods.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.Every;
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
import org.cyberix.wifi.customer.widget.cron.selects.DayOfMonthSelect;
import org.cyberix.wifi.customer.widget.cron.selects.HourOfDaySelect;
import org.cyberix.wifi.customer.widget.cron.selects.MinuteOfHourSelect;

/**
 * Режим редактирования cron-выражения, исполняющегося каждые N дней месяца.
 */
public class DaysOfMonthCronMode implements CronMode {

	private HourOfDaySelect hoursStart;

	private MinuteOfHourSelect minsStart;

	private DayOfMonthSelect everyNDaysField;

	private AbstractLayout root;

	@Override
	public boolean cronMatches(final Cron cron) {
		final CronPattern p = new CronPattern(cron);

		// Only an Every day of month fits; a fixed day or a list of days leaves the cron to other
		// modes.
		return p.fields(CronFieldName.SECOND, CronFieldName.MINUTE).are(On.class)
				&& p.fields(CronFieldName.HOUR).are(On.class)
				&& p.fields(CronFieldName.DAY_OF_MONTH).are(Every.class)
				&& p.fields(CronFieldName.MONTH).are(Always.class)
				&& p.fields(CronFieldName.DAY_OF_WEEK).are(QuestionMark.class)
				&& p.fields(CronFieldName.YEAR).areAlwaysOrAbsent();
	}

	@Override
	public void setCron(final Cron cron) {
		final FieldExpression domExpr = cron.retrieve(CronFieldName.DAY_OF_MONTH).getExpression();

		// The period of Every is N: a period of 3 puts 3 into the select, and getCron turns it
		// back into every(3). An Always day of month counts as N = 1, and any other form leaves
		// the select at its initial value.
		if (domExpr instanceof Every) {
			everyNDaysField.setValue(((Every) domExpr).getPeriod().getValue());
		} else if (domExpr instanceof Always) {
			everyNDaysField.setValue(1);
		}

		// cronMatches required On for hour and minute, which makes these casts hold.
		hoursStart.setValue(
				((On) cron.retrieve(CronFieldName.HOUR).getExpression()).getTime().getValue());
		minsStart.setValue(
				((On) cron.retrieve(CronFieldName.MINUTE).getExpression()).getTime().getValue());
	}

	@Override
	@Nonnull
	public Cron getCron() throws DisplayableException {
		// every(N) on day of month needs '?' as day of week, since Quartz does not accept both
		// fields being set. Second 0, every month and any year come from builder.
		return CronMode.builder().withMinute(FieldExpressionFactory.on(minsStart.getValue()))
				.withHour(FieldExpressionFactory.on(hoursStart.getValue()))
				.withDoM(FieldExpressionFactory.every(everyNDaysField.getValue()))
				.withDoW(FieldExpressionFactory.questionMark())
				.instance();
	}

	@Override
	public Component initUI() {
		everyNDaysField = new DayOfMonthSelect();
		hoursStart = new HourOfDaySelect();
		minsStart = new MinuteOfHourSelect();

		root = createBaseLayout();
		root.setCaption(Msg.getMessage("CronExpressionWidget.daily"));
		root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.every")));
		root.addComponent(everyNDaysField);
		root.addComponent(new Label(Msg.getMessage(
				"CronExpressionWidget.DayDotStartAt")));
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
