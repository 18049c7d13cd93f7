// Stand-in for the notification gateway client library: SMS statistics per time step. Each key is the
// end of its interval; empty intervals are included. Without a start the first matching SMS is the
// start, without an end it is now.
package org.cyberix.softwlc.notification.sms;

import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.api.AbstractStatsRequest;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.exception.NgwException.ErrorCode;
import org.cyberix.softwlc.notification.stats.StatsResponse;

public class GetSmsIntervalStatsRequest extends AbstractStatsRequest<Instant, SmsStatistics> {
    private static final long MAX_INTERVALS = 100_000;

    private final Duration step;
    private final SmsFilter filter;

    public GetSmsIntervalStatsRequest(Duration step, SmsFilter filter) {
        this.step = step;
        this.filter = filter;
    }

    @Override
    public StatsResponse<Instant, SmsStatistics> execute(Outbox outbox) throws NgwException {
        if (step == null || step.isZero() || step.isNegative()) {
            throw new NgwException(ErrorCode.BAD_REQUEST, "Invalid statistics step: " + step, null);
        }
        List<SmsItem> items = outbox.sms().stream().filter(filter::matches).toList();
        Map<Instant, SmsStatistics> map = new TreeMap<>();
        Instant start = filter.getTimeStart() != null ? filter.getTimeStart()
                : items.stream().map(SmsItem::getTimeSent).min(Comparator.naturalOrder()).orElse(null);
        if (start == null) {
            return new StatsResponse<>(map);
        }
        Instant end = filter.getTimeEnd() != null ? filter.getTimeEnd() : Instant.now();
        if (Duration.between(start, end).dividedBy(step) > MAX_INTERVALS) {
            throw new NgwException(ErrorCode.BAD_REQUEST, "Too many intervals for step " + step, null);
        }
        for (Instant t = start; t.isBefore(end); t = t.plus(step)) {
            map.put(intervalEnd(t, end), new SmsStatistics());
        }
        for (SmsItem item : items) {
            long index = Duration.between(start, item.getTimeSent()).dividedBy(step);
            map.computeIfAbsent(intervalEnd(start.plus(step.multipliedBy(index)), end), k -> new SmsStatistics()).add(item);
        }
        return new StatsResponse<>(map);
    }

    private Instant intervalEnd(Instant intervalStart, Instant end) {
        Instant next = intervalStart.plus(step);
        return next.isAfter(end) ? end : next;
    }
}
