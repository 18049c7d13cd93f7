package org.cyberix.ui.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Stand-in for the UI library org.cyberix.ui: conversions of settings values, dates and durations. */
public final class Convert {

    private static final String TABLE_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String WIDGET_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String[] PREFIXES = {"", "K", "M", "G", "T", "P", "E"};

    private Convert() {
    }

    /** The parts joined together, null parts as "null". */
    public static String concatObj(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** A Boolean, or "true"/"false" in any case, or "1"/"0"; anything else gives the default. */
    public static boolean getBoolean(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return def;
    }

    /** A number, or its text; anything else gives the default. */
    public static int getInt(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** A number, or its text; anything else gives the default. */
    public static long getLong(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** The date in the pattern, "" for null. */
    public static String getDateAsStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd HH:mm:ss, "" for null. */
    public static String getTableDateTime(Date date) {
        return getDateAsStr(date, TABLE_DATE_TIME);
    }

    /** yyyy-MM-dd HH:mm:ss in the given zone (the server's zone when null), "" for null. */
    public static String getTableDateTimeWithTimeZone(Date date, TimeZone zone) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(TABLE_DATE_TIME);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format.format(date);
    }

    /** yyyy-MM-dd HH:mm, "" for null. */
    public static String getWidgetDateTime(Date date) {
        return getDateAsStr(date, WIDGET_DATE_TIME);
    }

    /**
     * Parses a date in the pattern; null for null text.
     *
     * @throws IllegalArgumentException if the text does not fit the pattern
     */
    public static Date str2date(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date '" + text + "' does not match " + pattern, e);
        }
    }

    /** A duration as hours:minutes:seconds, e.g. 93784 gives "26:03:04". */
    public static String secondsToStr(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A duration with days, e.g. 93784 gives "1d 02:03:04". */
    public static String secondsToStrDate(long seconds) {
        return String.format("%dd %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60,
            seconds % 60);
    }

    /** A value with a prefix of the base (1000 or 1024), e.g. 2048 with 1024 gives "2K". */
    public static String toPrefixStr(long value, int base) {
        double scaled = value;
        int index = 0;
        while (Math.abs(scaled) >= base && index < PREFIXES.length - 1) {
            scaled /= base;
            index++;
        }
        String number = scaled == Math.rint(scaled) ? String.valueOf((long) scaled)
            : String.format("%.1f", scaled);
        return number + PREFIXES[index];
    }
}
