/*
 * Declared from Monday to Sunday, so ordinal() and getWeekDay() differ: SUNDAY has ordinal 6 but
 * Quartz number 1, and MONDAY has ordinal 0 but number 2.
 */
package org.cyberix.wifi.customer.widget.cron;

/**
 * День недели и его номер в поле day-of-week cron-выражения Quartz (1 - воскресенье, 7 - суббота).
 */
public enum ExecutableCronWeekDay {
    MONDAY(2),
    TUESDAY(3),
    WEDNESDAY(4),
    THURSDAY(5),
    FRIDAY(6),
    SATURDAY(7),
    SUNDAY(1);

    private final int weekDay;

    ExecutableCronWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getWeekDay() {
        return weekDay;
    }
}
