package org.cyberix.ui.lang;

/**
 * Stand-in for the UI library org.cyberix.ui: days of the week, Monday first, with their ISO
 * numbers (Monday 1 ... Sunday 7) and MySQL DAYOFWEEK numbers (Sunday 1 ... Saturday 7).
 */
public enum CyberixDayOfWeek {
    MONDAY(1, 2, "Mon"),
    TUESDAY(2, 3, "Tue"),
    WEDNESDAY(3, 4, "Wed"),
    THURSDAY(4, 5, "Thu"),
    FRIDAY(5, 6, "Fri"),
    SATURDAY(6, 7, "Sat"),
    SUNDAY(7, 1, "Sun");

    private final int iso;
    private final int mysql;
    private final String english;

    CyberixDayOfWeek(int iso, int mysql, String english) {
        this.iso = iso;
        this.mysql = mysql;
        this.english = english;
    }

    /** @throws IllegalArgumentException for a number outside 1..7 */
    public static CyberixDayOfWeek getByIso(int iso) {
        for (CyberixDayOfWeek day : values()) {
            if (day.iso == iso) {
                return day;
            }
        }
        throw new IllegalArgumentException("No ISO day of week " + iso);
    }

    /** @throws IllegalArgumentException for a number outside 1..7 */
    public static CyberixDayOfWeek getByMysql(int mysql) {
        for (CyberixDayOfWeek day : values()) {
            if (day.mysql == mysql) {
                return day;
            }
        }
        throw new IllegalArgumentException("No MySQL day of week " + mysql);
    }

    public String getIsoStr() {
        return String.valueOf(iso);
    }

    public String getMysqlStr() {
        return String.valueOf(mysql);
    }

    public String getCaption() {
        return Msg.enumText(this, "label", english);
    }

    /** Looks all captions up now. */
    public static void initAllLabels() {
        for (CyberixDayOfWeek day : values()) {
            day.getCaption();
        }
    }
}
