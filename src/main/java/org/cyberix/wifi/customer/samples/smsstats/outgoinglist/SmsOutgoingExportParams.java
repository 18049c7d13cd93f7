/*
 * Typed accessors over the key-value store inherited from FilterParams, holding the domain,
 * nested-domains flag, status set and date range for an outgoing SMS export. Each setter stores
 * its value under a fixed key, together with a message key for the value's label.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Export parameters holder.
 * 
 */
public class SmsOutgoingExportParams extends FilterParams {

    private static final String DOMAIN_KEY = "domain";
    private static final String NESTED_KEY = "nested";
    private static final String STATUS_KEY = "status";
    private static final String DATE_FROM_KEY = "dateFrom";
    private static final String DATE_TO_KEY = "dateTo";

    /**
     * The typed set as last given to setStatus; the inherited store holds only the names of its
     * statuses.
     */
    private Set<MessageStatus> smsStatuses;

    public String getDomain() {
        return getStringValue(DOMAIN_KEY);
    }

    public void setDomain(String domain) {
        put(DOMAIN_KEY, domain, "smsstats.outgoing.grid.domain");
    }

    public boolean isNestedDomains() {
        return getBooleanValue(NESTED_KEY);
    }

    public void setNestedDomains(boolean nestedDomains) {
        put(NESTED_KEY, nestedDomains, "smsstats.outgoing.export.nested");
    }

    /**
     * A status set that was never set, or was set to null, comes back as an empty set, so callers
     * need no null check.
     */
    public Set<MessageStatus> getStatus() {
        return Optional.ofNullable(smsStatuses).orElse(Collections.emptySet());
    }

    /**
     * The store receives names, not enums: {SENT, DELIVERED} is put as {"SENT", "DELIVERED"}, and
     * null is put as an empty set.
     */
    public void setStatus(Set<MessageStatus> status) {
        smsStatuses = status;
        Set<String> stringSet = new HashSet<>();
        if (status != null) {
            status.forEach(s -> stringSet.add(s.name()));
        }
        put(STATUS_KEY, stringSet, "smsstats.outgoing.grid.status");
    }

    public Date getDateFrom() {
        return getDateValue(DATE_FROM_KEY);
    }

    public void setDateFrom(Date date) {
        put(DATE_FROM_KEY, date, "smsstats.outgoing.export.fromDate");
    }

    public Date getDateTo() {
        return getDateValue(DATE_TO_KEY);
    }

    public void setDateTo(Date date) {
        put(DATE_TO_KEY, date, "smsstats.outgoing.export.toDate");
    }

}
