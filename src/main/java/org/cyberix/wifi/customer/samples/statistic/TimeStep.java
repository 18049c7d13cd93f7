/*
 * Fixed ladder of chart time steps from 5 seconds up to 60 months. Each step is a count of a
 * private TimeUnit whose length in seconds is built from the previous unit, with a month counted
 * as 30 days. getSeconds gives a step's length, and getBySeconds picks the step that fits an
 * interval. The display name comes from a Plural keyed on "plural.timeUnit." plus the unit name,
 * chosen by count.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.time.Duration;

import org.cyberix.wifi.customer.tools.Plural;

public enum TimeStep {
    second5(5, TimeUnit.SECONDS),
    second10(10, TimeUnit.SECONDS),
    second15(15, TimeUnit.SECONDS),
    second30(30, TimeUnit.SECONDS),
    min1(1, TimeUnit.MINUTE),
    min5(5, TimeUnit.MINUTE),
    min10(10, TimeUnit.MINUTE),
    min15(15, TimeUnit.MINUTE),
    min30(30, TimeUnit.MINUTE),
    hour(1, TimeUnit.HOUR),
    hour2(2, TimeUnit.HOUR),
    hour6(6, TimeUnit.HOUR),
    hour12(12, TimeUnit.HOUR),
    hour16(16, TimeUnit.HOUR),
    day(1, TimeUnit.DAY),
    day2(2, TimeUnit.DAY),
    day7(7, TimeUnit.DAY),
    day14(14, TimeUnit.DAY),
    month(1, TimeUnit.MONTH),
    month2(2, TimeUnit.MONTH),
    month7(7, TimeUnit.MONTH),
    month30(30, TimeUnit.MONTH),
    /**
     * getBySeconds depends on this declaration order, which ascends from 5 s up to 60 × 2,592,000
     * = 155,520,000 s and still fits in an int.
     */
    month60(60, TimeUnit.MONTH);

    private final int count;
    private final TimeUnit unit;
    private final Plural plural;

    TimeStep(int count, TimeUnit unit) {
        this.count = count;
        this.unit = unit;
        this.plural = Plural.create("plural.timeUnit." + unit.name());
    }

    public static TimeStep getBySeconds(long secs) {
        TimeStep[] timeSteps = TimeStep.values();
        for (int i = 0; i < timeSteps.length - 1; i++) {
            // Returns the longest step not exceeding secs, and the first step also takes anything
            // shorter than 10 s. For example, 100 returns min1 (60 ≤ 100 < 300), 3 returns
            // second5, and 155,520,000 or more falls through to month60.
            if ((i == 0 || secs >= timeSteps[i].getSeconds()) && secs < timeSteps[i + 1].getSeconds()) {
                return timeSteps[i];
            }
        }
        return timeSteps[timeSteps.length - 1];
    }

    public boolean isUseHours() {
        // Only minute and hour steps report true.
        return unit == TimeUnit.MINUTE || unit == TimeUnit.HOUR;
    }

    public int getSeconds(){
        return count * unit.getSeconds();
    }

    public String getDisplayName() {
        return plural.getString(count);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public Duration toDuration() {
        return Duration.ofSeconds(getSeconds());
    }

    private enum TimeUnit {
        SECONDS(1),
        MINUTE(60),
        HOUR(60 * MINUTE.getSeconds()),
        DAY(24 * HOUR.getSeconds()),
        MONTH(30 * DAY.getSeconds());

        private final int seconds;

        TimeUnit(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }
    }
}
