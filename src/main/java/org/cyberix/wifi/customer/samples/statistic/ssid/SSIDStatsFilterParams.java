/*
 * Holds the domain, start and end of an SSID statistics query as named entries in FilterParams.
 * Each entry is stored under a fixed key with a message key for its label, and the getters read
 * back those same keys.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class SSIDStatsFilterParams extends FilterParams {

    /**
     * Each constructor argument goes through its setter, so all three keys and labels are always
     * present.
     */
    public SSIDStatsFilterParams(String domain, Date start, Date end) {
        setDomain(domain);
        setStart(start);
        setEnd(end);
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setDomain(String domain) {
        this.put("domain", domain, "export.filter.acct.domain");
    }

    public Date getStart() {
        return getDateValue("start");
    }

    public void setStart(Date start) {
        this.put("start", start, "export.filter.acct.startTime");
    }

    public Date getEnd() {
        return getDateValue("end");
    }

    public void setEnd(Date end) {
        this.put("end", end, "export.filter.acct.stopTime");
    }
}
