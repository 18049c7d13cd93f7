/*
 * Holds the accounting export's filter as typed getters and setters over the FilterParams keyed
 * store, covering username, domain, start and end time, and ordering. Each setter stores its value
 * under a fixed key along with a language key, and the export worker reads the values back through
 * the getters.
 */
package org.cyberix.wifi.customer.samples.acct;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class AcctProfileFilterParams extends FilterParams {

    public AcctProfileFilterParams() {

    }

    public String getUsername() {
        return getStringValue("username");
    }

    public void setUsername(String username) {
        put("username", username, "export.filter.acct.username");
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setDomain(String domain) {
        put("domain", domain, "export.filter.acct.domain");
    }

    public Date getStart() {
        return getDateValue("start");
    }

    public void setStart(Date start) {
        put("start", start, "export.filter.acct.startTime");
    }

    public Date getEnd() {
        return getDateValue("end");
    }

    public void setEnd(Date end) {
        put("end", end, "export.filter.acct.stopTime");
    }

    public String getOrderFieldName() {
        return getStringValue("orderFieldName");
    }

    /**
     * Ordering entries are stored with a null language key, unlike the filter fields above.
     */
    public void setOrderFieldName(String orderFieldName) {
        put("orderFieldName", orderFieldName, null);
    }

    public String getSortOrder() {
        return getStringValue("sortOrder");
    }

    public void setSortOrder(String sortOrder) {
        put("sortOrder", sortOrder, null);
    }

}
