package org.cyberix.wifi.customer.scheduler.ui;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

import org.cyberix.ui.lang.LangLabel;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.scheduler.SimpleTaskRule;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Simple task rule interval.
 *
 */
public enum TaskInterval implements LangLabel {

    /** A day interval. */
    EVERY_DAY(time -> new Object[] {
            "%02d".formatted(time.getHour()),
            "%02d".formatted(time.getMinute())
    }),

    /** A weekly interval. */
    EVERY_WEEK(time -> new Object[] {
            time.getDayOfWeek().getDisplayName(TextStyle.SHORT, Msg.getCurrent()),
            "%02d".formatted(time.getHour()),
            "%02d".formatted(time.getMinute())
    }),

    /** A monthly interval. */
    EVERY_MONTH(time -> new Object[] {
            time.getDayOfMonth(),
            "%02d".formatted(time.getHour()),
            "%02d".formatted(time.getMinute())
    }),

    /** A quarterly interval. */
    EVERY_QUARTER(time -> new Object[] {
            time.getDayOfMonth(),
            "%02d".formatted(time.getHour()),
            "%02d".formatted(time.getMinute())
    });


    /**
     * Builds the message arguments from a reference time. For 09:05 daily this gives "09" and
     * "05". Weekly prepends the short day name. Monthly and quarterly prepend the unpadded day of
     * month.
     */
    private final Function<LocalDateTime, Object[]> formatArgsFactory;


    private TaskInterval(Function<LocalDateTime, Object[]> formatArgsFactory) {
        this.formatArgsFactory = formatArgsFactory;
    }


    /**
     * Makes a textual description of this interval, substituting necessary parameters from specified
     * reference time.
     *
     * @param referenceTime reference time for this interval
     * @return textual description
     */
    public String describe(LocalDateTime referenceTime) {
        // The key comes from the class, the constant name and "descr". Its placeholders must
        // follow the order of the factory's array.
        final String msgKey = LanguageTools.getClassItemKey(getClass(), name(), "descr");
        return Msg.getMessage(msgKey, formatArgsFactory.apply(referenceTime));
    }

    /**
     * Combines given task rule into a textual description of its interval.
     *
     * @param rule task rule
     * @return rule interval in textual form
     */
    public static String makeDescription(SimpleTaskRule rule) {
        return TaskInterval.valueOf(rule.getInterval()).describe(rule.getReferenceTime());
    }

    /**
     * Combines given task rule into a textual description of its interval, followed by its time zone.
     *
     * @param rule task rule
     * @return rule interval and time zone in textual form
     */
    public static String makeDescriptionWithTimezone(SimpleTaskRule rule) {
        // A rule without a zone is labelled with the system default zone.
        return TaskInterval.valueOf(rule.getInterval()).describe(rule.getReferenceTime())
                + " " + TimeTools.getTimeZone(rule.getTimeZone() != null ? rule.getTimeZone() : TimeZone.getDefault());
    }

    public static String makeDescriptionInDefaultTimezone(SimpleTaskRule rule) {
        // Describes the next fire time after now, seen in the system zone, rather than the stored
        // reference time.
        LocalDateTime ruleNextExeutionTime = rule.toCronExpression().getNextValidTimeAfter(new Date()).toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDateTime();
        return TaskInterval.valueOf(rule.getInterval()).describe(ruleNextExeutionTime);
    }

    /**
     * Converts task rule interval into the corresponding {@link TaskInterval}.
     *
     * @param interval task rule interval
     * @return corresponding {@link TaskInterval}
     */
    public static TaskInterval valueOf(SimpleTaskRule.Interval interval) {
        // A null interval throws NullPointerException at the switch.
        switch (interval) {
            case DAY:
                return EVERY_DAY;
            case WEEK:
                return EVERY_WEEK;
            case MONTH:
                return EVERY_MONTH;
            case QUARTER:
                return EVERY_QUARTER;
            default:
                throw new AssertionError("unknown interval: " + interval);
        }
    }

    /**
     * @return human-readable text for use in comboboxes and option groups
     */
    @Override
    public String toString() {
        // SimpleTaskRuleDialog shows items by toString, so this localized text is the option
        // caption.
        return text();
    }

}
