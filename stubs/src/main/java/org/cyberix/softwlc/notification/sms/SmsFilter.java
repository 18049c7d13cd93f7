// Stand-in for the notification gateway client library: which SMS a list or statistics request covers.
// Unset fields do not filter; an empty status set means every status; the time range is inclusive.
package org.cyberix.softwlc.notification.sms;

import java.time.Instant;
import java.util.Set;

import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.stats.DomainFilter;
import org.cyberix.softwlc.notification.stats.Ssid;

public class SmsFilter {
    private DomainFilter domain;
    private Ssid ssid;
    private Set<MessageStatus> statuses = Set.of();
    private Instant timeStart;
    private Instant timeEnd;
    private String type;

    public DomainFilter getDomain() {
        return domain;
    }

    public SmsFilter setDomain(DomainFilter domain) {
        this.domain = domain;
        return this;
    }

    public SmsFilter setSsid(Ssid ssid) {
        this.ssid = ssid;
        return this;
    }

    public SmsFilter setStatuses(Set<MessageStatus> statuses) {
        this.statuses = statuses;
        return this;
    }

    public Instant getTimeStart() {
        return timeStart;
    }

    public SmsFilter setTimeStart(Instant timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public Instant getTimeEnd() {
        return timeEnd;
    }

    public SmsFilter setTimeEnd(Instant timeEnd) {
        this.timeEnd = timeEnd;
        return this;
    }

    /** Message type (the sender's notification type) to count; unset counts every type. */
    public SmsFilter setType(String type) {
        this.type = type;
        return this;
    }

    public boolean matches(SmsItem item) {
        return (type == null || type.equals(item.getType()))
                && (domain == null || domain.matches(item.getClientInfo() == null ? null : item.getClientInfo().getDomain()))
                && (ssid == null || ssid.matches(item.getClientInfo()))
                && (statuses == null || statuses.isEmpty() || statuses.contains(item.getStatus()))
                && (timeStart == null || !item.getTimeSent().isBefore(timeStart))
                && (timeEnd == null || !item.getTimeSent().isAfter(timeEnd));
    }

    @Override
    public SmsFilter clone() {
        SmsFilter copy = new SmsFilter();
        copy.domain = domain;
        copy.ssid = ssid;
        copy.statuses = statuses;
        copy.timeStart = timeStart;
        copy.timeEnd = timeEnd;
        copy.type = type;
        return copy;
    }

    @Override
    public String toString() {
        return "SmsFilter{domain=" + domain + ", ssid=" + ssid + ", statuses=" + statuses
                + ", timeStart=" + timeStart + ", timeEnd=" + timeEnd + ", type='" + type + "'}";
    }
}
