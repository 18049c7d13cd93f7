/*
 * Groups the notification service's message statuses into three filter choices, each with a
 * message key for its label. SENT and DELIVERED share one choice. The sets do not overlap, so any
 * status maps to at most one group.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import java.util.EnumSet;

import org.cyberix.softwlc.notification.MessageStatus;

/**
 * Superset of {@link org.cyberix.softwlc.notification.MessageStatus}, which contains aggregated statuses.
 */
public enum AggregatedSmsStatus {
    failed("smsstats.aggregatedStatus.failed", EnumSet.of(MessageStatus.FAILED)),
    sent("smsstats.aggregatedStatus.sent", EnumSet.of(MessageStatus.SENT, MessageStatus.DELIVERED)),
    confirmed("smsstats.aggregatedStatus.confirmed", EnumSet.of(MessageStatus.CONFIRMED));

    private String descriptionMsgKey;
    private EnumSet<MessageStatus> actualStatuses;

    private AggregatedSmsStatus(String descriptionMsgKey, EnumSet<MessageStatus> actualStatuses) {
        this.descriptionMsgKey = descriptionMsgKey;
        this.actualStatuses = actualStatuses;
    }

    public String getDescriptionMsgKey() {
        return descriptionMsgKey;
    }

    public EnumSet<MessageStatus> getActualStatuses() {
        return actualStatuses;
    }

    /**
     * Scans the groups in declaration order and returns the first whose set holds the status. It
     * returns null for a null status or for any status that is in no set.
     */
    public static AggregatedSmsStatus getByActualStatus(MessageStatus status) {
        for (AggregatedSmsStatus agg : AggregatedSmsStatus.values()) {
            if (agg.getActualStatuses().contains(status)) {
                return agg;
            }
        }
        return null;
    }
}
