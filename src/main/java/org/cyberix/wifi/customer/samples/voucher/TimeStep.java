/*
 * Lists the preset validity periods, each a count of a time unit. getSeconds returns the moment
 * that lies that period after the current time, computed with Calendar field arithmetic, so it
 * gives a Date rather than a number of seconds. toString gives a localized label chosen by Plural
 * from the count.
 */
package org.cyberix.wifi.customer.samples.voucher;

import java.util.Calendar;
import java.util.Date;

import org.cyberix.wifi.customer.tools.Plural;

public enum TimeStep {
    hour(2, TimeUnit.HOUR),
    hour8(8, TimeUnit.HOUR),
    hour24(24, TimeUnit.HOUR),
    day3(3, TimeUnit.DAY),
    day7(7, TimeUnit.DAY),
    month(1, TimeUnit.MONTH),
    month3(3, TimeUnit.MONTH);

    private final int count;
    private final TimeUnit unit;
    private final Plural plural;

    TimeStep(int count, TimeUnit unit) {
        this.count = count;
        this.unit = unit;
        // The key is built from the unit name, for example "plural.timeUnit.HOUR", and the count
        // later picks the plural form.
        plural = Plural.create("plural.timeUnit." + unit.name());
    }

    /**
     * Example: day7 at 10:00 gives 10:00 seven calendar days later. month adds a calendar month,
     * not 30 days, so under Calendar rules January 31 becomes the last day of February.
     */
    public Date getSeconds() {
        Calendar c = Calendar.getInstance();
        switch (unit) {
            case MONTH:
                c.add(Calendar.MONTH, count);
                break;
            case DAY:
                c.add(Calendar.DAY_OF_MONTH, count);
                break;
            case HOUR:
                c.add(Calendar.HOUR_OF_DAY, count);
                break;
            case MINUTE:
                c.add(Calendar.MINUTE, count);
                break;
        }
        return c.getTime();
    }

    public String getDisplayName() {
        return plural.getString(count);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Each unit's seconds value is built from the unit before it, for example DAY = 24 × 3600 =
     * 86400 and MONTH = 30 × 86400 = 2592000.
     */
    private static enum TimeUnit {
        MINUTE(60),
        HOUR(60 * MINUTE.getSeconds()),
        DAY(24 * HOUR.getSeconds()),
        MONTH(30 * DAY.getSeconds());

        private final int seconds;

        private TimeUnit(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }

    }


}
