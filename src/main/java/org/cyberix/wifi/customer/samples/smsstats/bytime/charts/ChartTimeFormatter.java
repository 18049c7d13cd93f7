/*
 * Produces labels for the time axis of the charts, in the system default time zone. The
 * constructor chooses the format of full labels from the average spacing between ticks. formatNext
 * keeps the previous instant, so one instance must be fed the ticks in order, and a new instance
 * is needed for each axis.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;

public class ChartTimeFormatter {
    public ChartTimeFormatter() {
    }

    /**
     * The spacing is (end − start) / (count − 1), and the divider is held at 1 or more. For
     * example, 7 points over 6 days give 1 day, so full labels become date only. If the spacing is
     * under a day, or negative when end is before start, the labels keep date and time.
     */
    public ChartTimeFormatter(Instant start, Instant end, int count) {
        int divider = Math.max(count - 1, 1);
        long intervalDays = Duration.between(start, end).dividedBy(divider).toDays();
        if (intervalDays >= 1) {
            dateTimeFormatter = onlyDateFormatter;
        }
    }

    /**
     * This field is not final because the constructor may replace it with the date-only formatter.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                                                                   .withZone(ZoneId.systemDefault());
    private final DateTimeFormatter onlyTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
                                                                         .withZone(ZoneId.systemDefault());
    private final DateTimeFormatter onlyDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                                                                         .withZone(ZoneId.systemDefault());
    private Instant prevTime;

    // Formats a tick label, omitting the date or the time part when it repeats the previous tick
    public String formatNext(Instant time) {
        if (prevTime == null) {
            prevTime = time;
            return dateTimeFormatter.format(time);
        }
        LocalDateTime prev = prevTime.atZone(ZoneId.systemDefault()).toLocalDateTime();
        LocalDateTime current = time.atZone(ZoneId.systemDefault()).toLocalDateTime();
        // toDays truncates, so this is true only for gaps of 2 or more whole days; a 36-hour gap
        // gives 1, which is false.
        boolean differenceIsMoreThanOneDay = Duration.between(prevTime, time).toDays() > 1;
        boolean sameDay = prev.getLong(ChronoField.EPOCH_DAY) == current.getLong(ChronoField.EPOCH_DAY);
        // Every term is non-negative, so the sum is 0 only when both instants fall exactly at
        // 00:00:00 local time.
        boolean isMidnightInBothDates =
                prev.getHour() + current.getHour() + prev.getMinute() + current.getMinute() + prev.getSecond() +
                current.getSecond() == 0;
        prevTime = time;
        // The same-day check comes first. A tick on another day shows only the date if the gap is
        // 2 or more days or both ticks are at midnight, and otherwise shows the full date and
        // time.
        if (sameDay) {
            return onlyTimeFormatter.format(time);
        }
        if (differenceIsMoreThanOneDay || isMidnightInBothDates) {
            return onlyDateFormatter.format(time);
        }
        return dateTimeFormatter.format(time);
    }
}
