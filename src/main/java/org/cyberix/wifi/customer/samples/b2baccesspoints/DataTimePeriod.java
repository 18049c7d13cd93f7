/*
 * Enum of look-back periods, each stored as a number of seconds, with a localized title. A day is
 * 86400 seconds, a month is 30 days and a year is 360 days, so LAST_YEAR is 31,104,000 and
 * LAST_2_YEAR is 62,208,000, both within int range. getTitle looks up the message key once, for
 * example DataTimePeriod.LAST_DAY.name. The result is then cached on the shared constant and
 * reused by getTitle and toString on every later call.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import org.cyberix.ui.lang.Msg;

/**
 * Перечесление на время, за которое будет идти выборка
 */

public enum DataTimePeriod {

    LAST_2_HOURS(2 * 60 * 60),
    LAST_4_HOURS(4 * 60 * 60),
    LAST_6_HOURS(6 * 60 * 60),
    LAST_12_HOURS(12 * 60 * 60),
    LAST_DAY(24 * 60 * 60),
    LAST_2_DAYS((24 * 60 * 60) * 2),
    LAST_4_DAYS((24 * 60 * 60) * 4),
    LAST_WEEK((24 * 60 * 60) * 7),
    LAST_TWO_WEEKS((24 * 60 * 60) * 14),
    LAST_MONTH((24 * 60 * 60) * 30),
    LAST_SIX_MONTH(((24 * 60 * 60) * 30) * 6),
    LAST_YEAR(((24 * 60 * 60) * 30) * 12),
    LAST_2_YEAR(((24 * 60 * 60) * 30) * 12 * 2);

    private String title;
    private int time;
    private boolean reinitFromLanguage = false;

    DataTimePeriod(int time) {
        this.time = time;
    }

    private String getTitleKey() {
        return getClass().getSimpleName() + "." + name() + ".name";
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        if (!reinitFromLanguage) {
            setNameFromLang();
        }
        return title;
    }

    private void setNameFromLang(){
        if (reinitFromLanguage) {
            return;
        }
        // The flag is set before the lookup, so even a failing lookup is never retried and title
        // stays null.
        reinitFromLanguage = true;
        String key = getTitleKey();
        String value = Msg.getMessage(key);
        this.title = value;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
