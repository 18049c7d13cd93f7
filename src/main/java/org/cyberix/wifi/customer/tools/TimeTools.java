/*
 * Static helpers for time values: they render second or millisecond durations as zero-padded
 * colon-separated fields, parse such strings back, format and parse java.util.Date values, and
 * shift instants between the JVM default time zone, a given zone and the current user's zone. The
 * duration renderers pad each field through setFirstZero and join the parts with
 * Convert.concatObj. Zone shifts use only raw offsets, so daylight saving time never changes their
 * result.
 */
package org.cyberix.wifi.customer.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.Tools;

public final class TimeTools {

    private TimeTools() {
    }

    public enum Format {
        /**
         * Printable string has format: '[MM:SS]'
         **/
        MM_SS,
        /**
         * Printable string has format: '[HH:MM:SS]'
         **/
        HH_MM_SS,
        /**
         * Printable string has format: '[DD:HH:MM:SS]'
         **/
        DD_HH_MM_SS,
        /**
         * Printable string has format: '[DD:HH:MM:SS.ms]'
         **/
        DD_HH_MM_SS_MS,
        /**
         * YY_MM_DD has no case of its own in sec2str or msec2str, so both render it through their
         * minutes:seconds default branch.
         */
        YY_MM_DD,
    }

    /**
     * Drops everything from the first dot on, e.g. "12:30:05.250" becomes "12:30:05"; a value
     * without a dot comes back whole, and the value itself is returned when the split yields no
     * parts, as for ".".
     */
    public static String cutmilli(String value) {
        String[] parts = value.split("\\.");
        if (parts.length > 0) {
            return parts[0];
        }
        return value;
    }

    public static String sec2str(long timeSec) {
        return sec2str(timeSec, Format.DD_HH_MM_SS);
    }

    /**
     * Any parse failure, including null or non-numeric text, returns the input unchanged instead
     * of a formatted string.
     */
    public static String sec2str(String upTimeSeconds) {
        String result = "";
        try {
            long uptime = Long.parseLong(upTimeSeconds);
            result = sec2str(uptime);
        } catch (Exception e) {
            result = upTimeSeconds;
        }
        return result;
    }

    /**
     * Carries seconds only into the units the format shows: 93784 seconds gives 01:02:03:04 for
     * DD_HH_MM_SS but 26:03:04 for HH_MM_SS, where hours grow past 23; the leftmost field is never
     * capped.
     */
    public static String sec2str(long timeSec, Format type) {
        // Negative durations short-circuit to the bare string "0", not a padded field set.
        if (timeSec < 0) {
            return "0";
        }
        String result;
        long days = 0;
        long hours = 0;
        long seconds = timeSec % 60;
        long minutes = timeSec / 60;
        switch (type) {
        case HH_MM_SS:
            if (minutes > 59) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
            result = Convert.concatObj(setFirstZero(hours), ':', setFirstZero(minutes), ':', setFirstZero(seconds));
            break;
        case DD_HH_MM_SS:
            if (minutes > 59) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
            if (hours > 23) {
                days = hours / 24;
                hours = hours % 24;
            }
            result = Convert.concatObj(setFirstZero(days), ':', setFirstZero(hours), ':', setFirstZero(minutes), ':', setFirstZero(seconds));
            break;
        // MM_SS, DD_HH_MM_SS_MS and YY_MM_DD land here, so minutes are never carried into hours,
        // e.g. 3700 seconds prints 61:40.
        default:
            result = Convert.concatObj(setFirstZero(minutes), ':', setFirstZero(seconds));
            break;
        }
        return result;
    }

    /**
     * Peels off the milliseconds first, then splits the seconds like sec2str; the milliseconds are
     * appended after a dot without padding, so 61005 ms as MM_SS gives 01:01.5.
     */
    public static String msec2str(long timeMsec, Format type) {
        long days = 0;
        long hours = 0;
        long msec = timeMsec % 1000;
        long timeSec = timeMsec / 1000;
        long seconds = timeSec % 60;
        long minutes;
        String result;
        minutes = timeSec / 60;
        switch (type) {
        case HH_MM_SS:
            if (minutes > 59) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
            result = Convert.concatObj(setFirstZero(hours), ':', setFirstZero(minutes), ':', setFirstZero(seconds), '.', msec);
            break;
        // DD_HH_MM_SS and DD_HH_MM_SS_MS share this branch, so both include the millisecond part.
        case DD_HH_MM_SS:
        case DD_HH_MM_SS_MS:
            if (minutes > 59) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
            if (hours > 23) {
                days = hours / 24;
                hours = hours % 24;
            }
            result = Convert.concatObj(setFirstZero(days), ':', setFirstZero(hours), ':', setFirstZero(minutes), ':', setFirstZero(seconds), '.', msec);
            break;
        default:
            result = Convert.concatObj(setFirstZero(minutes), ':', setFirstZero(seconds), '.', msec);
            break;
        }
        return result;
    }

    /**
     * Pads a single-digit value to two characters, e.g. 7 becomes "07"; values of 10 or more are
     * printed as they are.
     */
    public static String setFirstZero(long value) {
        String result;
        if (value < 10) {
            result = Convert.concatObj("0", value);
        } else {
            result = Long.toString(value);
        }
        return result;
    }

    public static String getFilePrefixByCurrentTime() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the result uses the JVM default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyy_HHmmss");
        Date currentTime = new Date();
        return formatter.format(currentTime);
    }

    public static void main(String[] args) {
        // Sample run: 123345678000 ms splits into 1427 days, 14 h, 41 min, 18 s and 0 ms, printed
        // as 1427:14:41:18.0, showing the day field is not limited to two digits.
        long timeMsec = 123345678000L;
        String result = msec2str(timeMsec, Format.DD_HH_MM_SS_MS);
        System.out.println("dd:hh:mm:ss.ms:  timeMsec = " + timeMsec + "'; result = " + result);
    }

    public static Date parseDate(String timeStr, SimpleDateFormat dateFormat) throws ParseException {
        // Leniency is switched off on the caller's formatter itself, so it stays strict
        // afterwards; out-of-range fields such as a 13th month then raise ParseException rather
        // than rolling over.
        if (dateFormat.isLenient()) {
            dateFormat.setLenient(false);
        }
        return dateFormat.parse(timeStr);
    }

    /**
     * Rounds down to a multiple of step, e.g. 125 with step 60 gives 120; Java's remainder keeps
     * the dividend's sign, so -125 gives -120, and a step of 0 throws ArithmeticException.
     */
    public static long normalize(long timestamp, long step) {
        return timestamp - (timestamp % step);
    }

    /**
     * Reads the first three colon-separated fields as days, hours and minutes and ignores any
     * later field: "01:02:03:04" gives 86400 + 7200 + 180 = 93780 seconds. Null input, fewer than
     * three fields or a non-integer field yield 0.
     */
    public static long str2sec(String text) {
        long time = 0;
        if (text == null) {
            return time;
        }
        try {
            String[] parts = text.split(":");
            if (parts == null || parts.length < 3) {
                return time;
            }
            int days = Integer.parseInt(parts[0]);
            int hours = Integer.parseInt(parts[1]);
            int minutes = Integer.parseInt(parts[2]);
            time = (minutes * 60) + (hours * 60 * 60) + (days * 60 * 60 * 24);
        } catch (NumberFormatException e) {
            /*NOP*/
        }
        return time;
    }

    /**
     * Converts a java.util.Date into an instance of XMLGregorianCalendar
     *
     * @param date Instance of java.util.Date or a null reference
     * @return XMLGregorianCalendar instance whose value is based upon the
     * value in the date parameter. If the date parameter is null, it will
     * be returned.
     */
    public static XMLGregorianCalendar toXMLGregorianCalendar
    (Date date) {
        if (date == null) {
            return null;
        }
        // The calendar takes the JVM default time zone, which the XML value then carries as its
        // offset.
        GregorianCalendar gCalendar = new GregorianCalendar();
        gCalendar.setTime(date);
        XMLGregorianCalendar xmlCalendar = null;
        try {
            xmlCalendar = DatatypeFactory.newInstance().
                    newXMLGregorianCalendar(gCalendar);
        } catch (DatatypeConfigurationException ex) {
            // A factory configuration failure is logged and yields null, the same result as a null
            // date.
            Log.L.error(ex);
        }
        return xmlCalendar;
    }

    public static Date toDate(XMLGregorianCalendar calendar) {
        if (calendar == null) {
            return null;
        }
        return calendar.toGregorianCalendar().getTime();
    }

    public static Date monthAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add clamps the day to the previous month's length, so a day that month lacks,
        // such as the 31st, becomes its last day.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    /**
     * SimpleDateFormat is not thread-safe, so defaultDateFormat locks on this shared instance
     * while formatting.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * A null date gives an empty string instead of throwing.
     */
    public static String defaultDateFormat(Date date) {
        if (date != null) {
            synchronized (DEFAULT_DATE_FORMAT) {
                return DEFAULT_DATE_FORMAT.format(date);
            }
        }
        return "";
    }

    /**
     * Counts month boundaries with the Date getters in the default time zone, then adds one when
     * end's day of month is later than start's: start on the 15th, end two months later on the
     * 20th gives 2 + 1 = 3, on the 10th gives 2. An end before start can give zero or a negative
     * count.
     */
    public static int getMonthDiff(Date start, Date end) {
        int rez = 0;
        rez += 12 * (end.getYear() - start.getYear());
        rez += end.getMonth() - start.getMonth();
        if (end.getDate() > start.getDate()) {
            rez++;
        }
        return rez;
    }

    public static String getTimeZone(TimeZone tz) {
        String result;

        // Raw offset ignores daylight saving; toHours truncates toward zero, so for -3:30 hours is
        // -3 and minutes is -210 - (-180) = -30, made positive below, giving "(-03:30)" plus the
        // zone ID.
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset())
                - TimeUnit.HOURS.toMinutes(hours);
        minutes = Math.abs(minutes);

        if (hours > 0) {
            result = "(+%02d:%02d) %s".formatted(hours, minutes, tz.getID());
        } else if (hours < 0) {
            result = "(-%02d:%02d) %s".formatted(Math.abs(hours), minutes, tz.getID());
        } else {
            result = "(+00:00) %s".formatted(tz.getID());
        }
        return result;

    }

    /**
     * Moves the wall-clock reading from the default zone to timeZone, net date + (target offset -
     * default offset): with default UTC+3 and target UTC+1 the result is two hours earlier. A null
     * zone returns the same instant through the calendar.
     */
    public static Date fromDefaultTimeZone(Date date, TimeZone timeZone){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(timeZone != null) {
            Log.L.debug("Input Date: " + date + "; tz: " + timeZone.getDisplayName());
            TimeZone defTimeZone = TimeZone.getDefault();
            // Both parts are negated so the minute remainder keeps the offset's sign: default
            // +5:30 gives hours -5 and minutes -330 - (-300) = -30.
            long hours = -(TimeUnit.MILLISECONDS.toHours(defTimeZone.getRawOffset()));
            long minutes = -(TimeUnit.MILLISECONDS.toMinutes(defTimeZone.getRawOffset()))
                    - TimeUnit.HOURS.toMinutes(hours);
            cal.add(Calendar.HOUR, (int)hours);
            cal.add(Calendar.MINUTE, (int)minutes);

            hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
            minutes = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset())
                    - TimeUnit.HOURS.toMinutes(hours);
            cal.add(Calendar.HOUR, (int)hours);
            cal.add(Calendar.MINUTE, (int)minutes);
        }
        Log.L.debug("Result date: " + cal.getTime());
        return cal.getTime();
    }

    /**
     * Reverse of fromDefaultTimeZone: adds the default raw offset and subtracts timeZone's, so
     * timeZone UTC+1 with default UTC+3 moves the value two hours later; a null zone returns
     * dateTime unchanged.
     */
    public static LocalDateTime toDefaultTimeZone(TimeZone timeZone, LocalDateTime dateTime){

        LocalDateTime result;
        if(timeZone != null) {
            Log.L.debug("Input tz: " + timeZone.getDisplayName() + " dateTime: " + dateTime);
            TimeZone defTimeZone = TimeZone.getDefault();
            long hours = TimeUnit.MILLISECONDS.toHours(defTimeZone.getRawOffset());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(defTimeZone.getRawOffset())
                    - TimeUnit.HOURS.toMinutes(hours);
            result = dateTime.plusHours(hours).plusMinutes(minutes);

            hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
            minutes = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset())
                    - TimeUnit.HOURS.toMinutes(hours);

            result = result.minusHours(hours).minusMinutes(minutes);
        } else {
            result = dateTime;
        }
        Log.L.debug("Result date: " + result);
        return result;
    }

    public static Date getDateWithoutCurrentUserTimezone(final Date date) {
        if (date == null) {
            return null;
        }
        // Subtracts the current user's raw zone offset from the epoch value, the inverse of
        // getInstantDateWithCurrentUserTimezone; an offset of +2:00 moves the date back 7200000
        // ms.
        long result = (date.toInstant().toEpochMilli() - Tools.getTimeZoneFromCurrentUser().getRawOffset());
        return new Date(result);
    }

    public static Instant getInstantDateWithCurrentUserTimezone(final long date) {
        // Zero is treated as no value and gives null; any other value gets the user's raw offset
        // added.
        if (date == 0) {
            return null;
        }
        long result = date + Tools.getTimeZoneFromCurrentUser().getRawOffset();
        return Instant.ofEpochMilli(result);
    }
}
