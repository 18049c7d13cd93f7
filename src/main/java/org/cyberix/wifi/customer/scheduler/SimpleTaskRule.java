/*
 * Represents a task rule that repeats every day, week, month or quarter from a reference
 * date-time, and turns it into a Quartz cron expression. Instances come from the encoded text
 * after the "simple:" prefix, from a Quartz-valid Cron through createObjWithTimeZone, from the
 * public constructor, or from the make factories. toCronExpression reads interval and
 * referenceTime and applies the timeZone inherited from TaskRule. encode writes the same two
 * values back in the form the string constructor reads.
 */
package org.cyberix.wifi.customer.scheduler;

import com.cronutils.model.Cron;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.quartz.CronExpression;

/**
 * "simple" rule - executed periodically.
 */
public class SimpleTaskRule extends TaskRule {

    /**
     * TaskRule.parse sends text whose part before the first ':' equals this value to the string
     * constructor, and encode writes it back.
     */
    static final String PREFIX = "simple";

    private static final String PATTERN_DATE = "yyyyMMddHHmm";
    /**
     * Minute-precision, twelve-digit, locale-independent format, used both to parse and to encode
     * referenceTime.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern(PATTERN_DATE,Locale.ROOT);
    
    private final Interval interval;
    
    private final LocalDateTime referenceTime;

    /**
     * Expects "code/timestamp", e.g. "w/" followed by twelve digits; parts after the second are
     * ignored. A missing slash, an unknown code or a bad timestamp all end as ParseException.
     */
    SimpleTaskRule(String encoded) throws ParseException {
        final String[] parts = encoded.split("/");

        if (parts.length < 2) {
            throw new ParseException("Illegal format: " + encoded, encoded.length());
        }
        try {
            interval = Interval.decode(parts[0]);
            referenceTime = DATE_FORMAT.parse(parts[1],LocalDateTime::from);
        } catch (RuntimeException e) {
            throw new ParseException(e.getMessage(), parts[0].length());
        }
    }
    
    
    /**
     * Quartz fields are seconds, minutes, hours, day of month, month and day of week, so indexes 3
     * to 5 pick the day and month fields. A null or invalid expression goes to the else branch.
     */
    private SimpleTaskRule(Cron cron,TimeZone addTimeZone) throws ParseException {
    	if(cron!=null && CronExpression.isValidExpression(cron.asString())) {
    		String[] parts = cron.asString().trim().split(" ");
    		try  {
    			String dayOfMonth = parts[3];
    	    	String month = parts[4];
    	    	String dayOfWeek = parts[5];    	    	
    	    	
    	    	// The interval is inferred from the fields. A '*' day of month means DAY and an
    	    	// explicit day of week means WEEK; otherwise the month step decides, e.g. "0 30 9
    	    	// 15 1/3 ?" gives QUARTER. A month field without '/' makes monthValues[1] throw,
    	    	// and that is rethrown as ParseException.
    	    	if("*".equals(dayOfMonth)) {
    				interval = Interval.DAY;
    			}else if(!("*".equals(dayOfWeek)) && !("?".equals(dayOfWeek))) {
    				interval = Interval.WEEK;
    			}else {
    				String[] monthValues = month.split("/");
    				if("3".equals(monthValues[1])) {
    					interval = Interval.QUARTER;
    				}else {
    					interval = Interval.MONTH;
    				}
    			}    			
    			CronExpression cronExpression = new CronExpression(cron.asString()); 
    			// The reference time is the next fire time after now. Its wall-clock text,
    			// formatted in the JVM default zone, is read as UTC and shifted to addTimeZone, or
    			// to the default zone when addTimeZone is null.
    			Date nextDate = cronExpression.getNextValidTimeAfter(new Date());
    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			String strDate = dateFormat.format(nextDate);			
    			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    			LocalDateTime oldDateTime = LocalDateTime.parse(strDate, formatter);
    			ZoneId oldZone = ZoneId.of("UTC");
    			ZoneId newZone = ZoneId.of(addTimeZone != null ? addTimeZone.getID() : TimeZone.getDefault().getID());
    			LocalDateTime newDateTime = oldDateTime.atZone(oldZone).withZoneSameInstant(newZone).toLocalDateTime();
    			referenceTime = newDateTime;
    		}catch(Exception e) {
    			Log.L.debug("SimpleTaskRule with TimeZone created with error:" + e.getMessage());
    			throw new ParseException(e.getMessage(), parts[0].length());
    		}
    	}else {
    		throw new ParseException("not a valid cron expression : "+ cron, -1);
    	}
    }
    
    public static SimpleTaskRule createObjWithTimeZone(Cron cron,TimeZone addTimeZone) throws ParseException {
    	return new SimpleTaskRule(cron,addTimeZone);
    }

    public SimpleTaskRule(Interval interval, LocalDateTime referenceTime) {
        this.interval = interval;
        this.referenceTime = referenceTime;
    }

    /**
     * LocalTime.of throws DateTimeException for an hour outside 0-23 or a minute outside 0-59; for
     * DAY only the time of day matters.
     */
    public static SimpleTaskRule makeEveryDay(int hour, int minute) {
        final LocalDate date = LocalDate.now();
        final LocalTime time = LocalTime.of(hour, minute);

        return new SimpleTaskRule(Interval.DAY, LocalDateTime.of(date, time));
    }

    public static SimpleTaskRule makeEveryWeek(DayOfWeek dayOfWeek, int hour, int minute) {
        // with(dayOfWeek) stays in the current Monday-to-Sunday week, so the date may lie in the
        // past; toCronExpression uses only its weekday.
        final LocalDate date = LocalDate.now().with(dayOfWeek);
        final LocalTime time = LocalTime.of(hour, minute);

        return new SimpleTaskRule(Interval.WEEK, LocalDateTime.of(date, time));
    }

    public static SimpleTaskRule makeEveryMonth(int day, int hour, int minute) {
        // Throws DateTimeException when the day does not exist in the current month, e.g. 31 in a
        // 30-day month.
        final LocalDate date = LocalDate.now().with(ChronoField.DAY_OF_MONTH, day);
        final LocalTime time = LocalTime.of(hour, minute);

        return new SimpleTaskRule(Interval.MONTH, LocalDateTime.of(date, time));
    }

    public static SimpleTaskRule makeEveryQuarter(Month startMonth, int day, int hour, int minute) {
        // The month is set before the day; toCronExpression later reduces the month to its
        // position within the quarter.
        final LocalDate date = LocalDate.now().with(startMonth).with(ChronoField.DAY_OF_MONTH, day);
        final LocalTime time = LocalTime.of(hour, minute);

        return new SimpleTaskRule(Interval.QUARTER, LocalDateTime.of(date, time));
    }

    public Interval getInterval() {
        return interval;
    }

    public LocalDateTime getReferenceTime() {
        return referenceTime;
    }

    /**
     * Delegates to TimeTools with the rule's timeZone, which is null until setTimeZone is called.
     */
    public LocalDateTime getReferenceTimeInDefaultTimezone() {
        return TimeTools.toDefaultTimeZone(timeZone, referenceTime);
    }

    @Override
    public CronExpression toCronExpression() {
        // Quartz needs exactly one of the two day fields to be '?', so each case below overrides
        // at most one of them.
        String dayOfMonth = "?";
        String dayOfWeek = "?";
        String month = "*";

        switch (interval) {
            case DAY:
                dayOfMonth = "*";
                break;
            // Example: Monday has value 1, giving 1 % 7 + 1 = 2; Sunday has value 7, giving 1.
            case WEEK:
                // Sunday is 7 for Java interval, and 1 for Cron interval
                dayOfWeek = String.valueOf(referenceTime.getDayOfWeek().getValue() % 7 + 1);
                break;
            case MONTH:
            case QUARTER:
                final int monthIncrement = (interval == Interval.QUARTER) ? 3 : 1;
                // The start month is the reference month's position within the step. For November
                // in QUARTER, (11 - 1) % 3 + 1 = 2, so "2/3" fires in February, May, August and
                // November; MONTH always yields "1/1".
                int normalizedMonth = (referenceTime.getMonthValue() - 1) % monthIncrement + 1;

                month = normalizedMonth + "/" + monthIncrement;
                // Capped at 28 so the day exists in every month; a reference on the 31st fires on
                // the 28th.
                dayOfMonth = String.valueOf(Math.min(28, referenceTime.getDayOfMonth()));

                break;
            default:
                // Reached only if a new Interval constant has no case here.
                throw new AssertionError(interval.name());
        }

        // Seconds are always 0; e.g. WEEK on a Monday at 09:30 gives "0 30 9 ? * 2".
        String expression = "0 %d %d %s %s %s".formatted(
                referenceTime.getMinute(),
                referenceTime.getHour(),
                dayOfMonth,
                month,
                dayOfWeek);
        
        try {
            CronExpression s = new CronExpression(expression);
            s.setTimeZone(timeZone);
            Log.L.debug("Task cron expression: " + s.getCronExpression() + "; \n Timezone:" + s.getTimeZone());
            return s;
        } catch (ParseException ex) {
            // toCronExpression declares no checked exception, so a parse failure surfaces as
            // RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String encode() {
        // Output such as "simple:m/" followed by twelve digits parses back through TaskRule.parse;
        // timeZone is not part of the encoding.
        return PREFIX + ":" + interval.encoded + "/" + DATE_FORMAT.format(referenceTime);
    }
    
    @Override
    public String toString() {
    	// Builds a new CronExpression on each call, so it also logs and can throw just as
    	// toCronExpression does.
    	return toCronExpression().getCronExpression();
    }

    /**
     * The single-letter codes form the first part of the encoded form.
     */
    public enum Interval {
        DAY("d"),
        WEEK("w"),
        MONTH("m"),
        QUARTER("q");

        private final String encoded;

        Interval(String encoded) {
            this.encoded = encoded;
        }

        /**
         * Linear scan over the constants. An unmatched or null code throws
         * IllegalArgumentException, which the string constructor turns into ParseException.
         */
        static Interval decode(String encoded) {
            for (Interval value : values()) {
                if (value.encoded.equals(encoded)) {
                    return value;
                }
            }
            throw new IllegalArgumentException(encoded);
        }
    }
}
