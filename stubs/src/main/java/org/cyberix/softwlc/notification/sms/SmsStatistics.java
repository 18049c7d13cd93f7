// Stand-in for the notification gateway client library: SMS counted by status, as messages and as
// the segments ("real" SMS) they took.
package org.cyberix.softwlc.notification.sms;

import java.util.EnumMap;
import java.util.Map;

import org.cyberix.softwlc.notification.MessageStatus;

public class SmsStatistics {
    private final Map<MessageStatus, Long> counts = new EnumMap<>(MessageStatus.class);
    private final Map<MessageStatus, Long> parts = new EnumMap<>(MessageStatus.class);

    void add(SmsItem item) {
        counts.merge(item.getStatus(), 1L, Long::sum);
        parts.merge(item.getStatus(), (long) item.getParts(), Long::sum);
    }

    public long getCount(MessageStatus status) {
        return counts.getOrDefault(status, 0L);
    }

    public void setCount(MessageStatus status, long count) {
        counts.put(status, count);
    }

    public long getParts(MessageStatus status) {
        return parts.getOrDefault(status, 0L);
    }

    public void setParts(MessageStatus status, long count) {
        parts.put(status, count);
    }

    public long getSent() {
        return getCount(MessageStatus.SENT);
    }

    public long getDelivered() {
        return getCount(MessageStatus.DELIVERED);
    }

    public long getConfirmed() {
        return getCount(MessageStatus.CONFIRMED);
    }

    public long getFailed() {
        return getCount(MessageStatus.FAILED);
    }

    public long getRealSent() {
        return getParts(MessageStatus.SENT);
    }

    public long getRealDelivered() {
        return getParts(MessageStatus.DELIVERED);
    }

    public long getRealConfirmed() {
        return getParts(MessageStatus.CONFIRMED);
    }

    public long getRealFailed() {
        return getParts(MessageStatus.FAILED);
    }

    @Override
    public String toString() {
        return "SmsStatistics{counts=" + counts + ", parts=" + parts + '}';
    }
}
