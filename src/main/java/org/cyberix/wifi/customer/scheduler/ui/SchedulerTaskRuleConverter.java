/*
 * Turns a TaskRule into the text shown in the grid's rule columns and only supports that
 * direction. The rule is re-parsed from its encoded form: a cron rule shows its own toString, and
 * a simple rule gets the original time zone and is described through TaskInterval, with or without
 * the zone.
 */
package org.cyberix.wifi.customer.scheduler.ui;

import com.vaadin.v7.data.util.converter.Converter;

import java.text.ParseException;
import java.util.Locale;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.scheduler.CronTaskRule;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.scheduler.TaskRule;

/**
 * Конвертер description правил
 */
public class SchedulerTaskRuleConverter implements Converter<String, TaskRule> {

	/**
	 * Chooses between the description with a time zone and the one in the default time zone.
	 */
	private boolean descrWithTimeZone;

	public SchedulerTaskRuleConverter(boolean descrWithTimeZone) {
		super();
		this.descrWithTimeZone = descrWithTimeZone;
	}


	@Override
	public org.cyberix.wifi.customer.scheduler.TaskRule convertToModel(String s,
			Class<? extends org.cyberix.wifi.customer.scheduler.TaskRule> aClass, Locale locale) throws ConversionException {
		return null;
	}

	@Override
	public String convertToPresentation(org.cyberix.wifi.customer.scheduler.TaskRule rule,
			Class<? extends String> aClass, Locale locale) throws ConversionException {
		try {
			// Parsing the encoded rule decides the kind of rule; any other kind yields an empty
			// string.
			if (TaskRule.parse(rule.encode()) instanceof CronTaskRule) {
				return rule.toString();
			} else if (TaskRule.parse(rule.encode()) instanceof SimpleTaskRule) {
				SimpleTaskRule taskRule = (SimpleTaskRule) TaskRule.parse(rule.encode());
				// The copy parsed from the encoded form is given the original rule's time zone
				// before it is described.
				taskRule.setTimeZone(rule.getTimeZone());
				if (this.descrWithTimeZone) {
					return TaskInterval.makeDescriptionWithTimezone(taskRule);
				} else {
					return TaskInterval.makeDescriptionInDefaultTimezone(taskRule);
				}
			} else {
				return "";
			}
		} catch (ParseException e) {
			// A rule that fails to parse is logged and shown as an empty cell.
			Log.L.error("Failed to convert to presentation" + e);
		}
		return "";
	}

	@Override
	public Class<TaskRule> getModelType() {
		return TaskRule.class;
	}

	@Override
	public Class<String> getPresentationType() {
		return String.class;
	}

}
