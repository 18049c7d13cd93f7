/*
 * Wraps a parsed Quartz CronExpression as a TaskRule. The constructor throws ParseException on
 * invalid syntax, and encode adds a prefix to the raw expression, so "0 0 * * * ?" becomes "cron:0
 * 0 * * * ?".
 */
package org.cyberix.wifi.customer.scheduler;

import java.text.ParseException;

import org.quartz.CronExpression;

/**
 * {@link TaskRule} that uses Cron expressions with Quartz extensions.
 */
public class CronTaskRule extends TaskRule {

  static final String PREFIX = "cron";

  private final CronExpression cronExpression;

  public CronTaskRule(String expression) throws ParseException {
    this.cronExpression = new CronExpression(expression);
  }

  @Override
  public CronExpression toCronExpression() {
    // Sets the rule's time zone, when one is set, on the single shared expression at each call;
    // otherwise the expression keeps whatever zone it already has.
    if (timeZone != null) {
      cronExpression.setTimeZone(timeZone);
    }
    return this.cronExpression;
  }

  @Override
  public String encode() {
    return PREFIX + ":" + cronExpression.getCronExpression();
  }

  @Override
  public String toString() {
    return cronExpression.getCronExpression();
  }
}
