/*
 * Stores the SMS-by-time filter values under fixed keys through the inherited put method and reads
 * them back with its typed getters. Each setter also passes a message-style key with the value.
 * Start and end are kept as Date, and step, domain and SSID are kept as strings.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class SmsByTimeFilterParams extends FilterParams {

    public void setStep(String step) {
        put("step", step, "view.graphic.filter.step");
    }

    public String getStep() {
        return getStringValue("step");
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

    public void setDomain(String domain) {
        put("domain", domain, "view.users.column.domain");
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setSSID(String ssid) {
        put("ssid", ssid, "view.stats.ssid.caption");
    }

    public String getSSID() {
        return getStringValue("ssid");
    }
}
