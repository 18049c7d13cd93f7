/*
 * Holds the filter settings for an outgoing SMS statistics export: a domain, whether nested
 * domains count, a set of statuses, and a from/to date range. Each setter stores its value through
 * the inherited put under a fixed key, together with a message key, and each getter reads it back
 * by that key. Statuses are stored as enum names and turned back into SmsStatus values when read.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bson.Document;
import org.cyberix.softwlc.notification.sms.SmsStatus;
import org.cyberix.wifi.customer.export.FilterParams;

public class SmsOutgoingExportParams extends FilterParams {

    private static final String DOMAIN_KEY = "domain";
    private static final String NESTED_KEY = "nested";
    private static final String STATUS_KEY = "status";
    private static final String DATE_FROM_KEY = "dateFrom";
    private static final String DATE_TO_KEY = "dateTo";

    public String getDomain() {
        return getStringValue(DOMAIN_KEY);
    }

    public void setDomain(String domain) {
        put(DOMAIN_KEY, domain, "smsstats.outgoing.grid.domain"); //NON-NLS
    }

    public boolean isNestedDomains() {
        return getBooleanValue(NESTED_KEY);
    }

    public void setNestedDomains(boolean nestedDomains) {
        put(NESTED_KEY, nestedDomains, "smsstats.outgoing.export.nested"); //NON-NLS
    }

    public Set<SmsStatus> getStatus() {
        Document doc = (Document)get(STATUS_KEY);
        // Expects the stored entry to be a Document whose "value" field holds the name set. Each
        // name goes through SmsStatus.valueOf, so a name with no matching constant throws
        // IllegalArgumentException.
        Set<String> stringSet = (Set<String>)doc.get("value");
        Set<SmsStatus> result = new HashSet<>();
        stringSet.forEach(s -> result.add(SmsStatus.valueOf(s)));
        return result;
    }

    public void setStatus(Set<SmsStatus> status) {
        Set<String> stringSet = new HashSet<>();
        // A null argument is stored as an empty name set rather than null.
        if (status != null) {
            status.forEach(s -> stringSet.add(s.name()));
        }
        put(STATUS_KEY, stringSet, "smsstats.outgoing.grid.status"); //NON-NLS
    }

    public Date getDateFrom() {
        return getDateValue(DATE_FROM_KEY);
    }

    public void setDateFrom(Date date) {
        put(DATE_FROM_KEY, date, "smsstats.outgoing.export.fromDate"); //NON-NLS
    }

    public Date getDateTo() {
        return getDateValue(DATE_TO_KEY);
    }

    public void setDateTo(Date date) {
        put(DATE_TO_KEY, date, "smsstats.outgoing.export.toDate"); //NON-NLS
    }
}
