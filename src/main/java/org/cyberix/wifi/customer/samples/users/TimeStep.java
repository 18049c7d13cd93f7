/*
 * Defines time steps, each a count of a unit, with their length in seconds and a localized plural
 * label. TimeUnit builds its seconds as a chain: MONTH is 30 days, 2,592,000 s.
 */
package org.cyberix.wifi.customer.samples.users;

import org.cyberix.wifi.customer.tools.Plural;

public enum TimeStep {
    hour(1, TimeUnit.HOUR),
    hour12(12, TimeUnit.HOUR),
    day(1, TimeUnit.DAY),
    day7(7, TimeUnit.DAY),
    month(1, TimeUnit.MONTH),
    month3(3, TimeUnit.MONTH);

    private final int count;
    private final TimeUnit unit;
    private final Plural plural;

    private TimeStep(final int count, final TimeUnit unit) {
        this.count = count;
        this.unit = unit;
        // The plural key comes from the unit name, for example "plural.timeUnit.HOUR".
        this.plural = Plural.create("plural.timeUnit." + unit.name());
    }

    public int getSeconds() {
        // For example, day7 is 7 × 86,400 = 604,800 s, and month3 is 7,776,000 s.
        return count * unit.getSeconds();
    }

    private enum TimeUnit {

        MINUTE(60),
        HOUR(MINUTE.getSeconds() * 60),
        DAY(HOUR.getSeconds() * 24),
        MONTH(DAY.getSeconds() * 30);

        private final int seconds;

        private TimeUnit(final int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    public String getDisplayName() {
        // The label is chosen by count, for example the plural form of "hour" for 12.
        return plural.getString(count);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
