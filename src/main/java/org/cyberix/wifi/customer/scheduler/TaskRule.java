/*
 * Base for scheduler rules. parse picks a subclass from the encoded text, and each subclass turns
 * itself into a Quartz CronExpression and back into text. The class also keeps an optional time
 * zone for its subclasses, and rules sort by their presentation text.
 */
package org.cyberix.wifi.customer.scheduler;

import java.io.Serializable;
import java.text.ParseException;
import java.util.TimeZone;

import org.cyberix.wifi.customer.scheduler.ui.SchedulerTaskRuleConverter;
import org.quartz.CronExpression;

/**
 * Правила задания в планировщике
 */
public abstract class TaskRule implements Serializable, Comparable<TaskRule> {
	
	/**
	 * Null until setTimeZone is called; parse never sets it.
	 */
	protected TimeZone timeZone; 

    /**
     * Парсит строку с правилом задания
     *
     * @param encoded правило задания
     */
    public static TaskRule parse(String encoded) throws ParseException {
        // Splits at the first ':' only, e.g. "simple:d/" followed by a timestamp yields the prefix
        // "simple". Text without a colon is taken whole as a cron rule.
        final int semicolonPos = encoded.indexOf(':');
        if (semicolonPos == -1) {
            return new CronTaskRule(encoded);
        }
        final String prefix = encoded.substring(0, semicolonPos);
        final String value = encoded.substring(semicolonPos + 1);

        return switch (prefix) {
            case SimpleTaskRule.PREFIX -> new SimpleTaskRule(value);
            case "cron" -> new CronTaskRule(value);
            default -> throw new ParseException("Unknown task rule type: " + prefix, 0);
        };
    }

    /**
     * @return Cron-выражение для планировщика
     *
     * @see CronExpression
     */
    public abstract CronExpression toCronExpression();

    /**
     * Кодирует правило в строку
     */
    public abstract String encode();
    
    
    public TimeZone getTimeZone() {
		return timeZone;
	}
    
    public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

    @Override
    public int compareTo(TaskRule o) {
        // Compares the strings the UI converter produces for both rules, building a new converter
        // on every call.
        SchedulerTaskRuleConverter converter = new SchedulerTaskRuleConverter(true);
        return converter.convertToPresentation(this, null, null).compareTo(converter.convertToPresentation(o, null, null));
    }
}
