/*
 * Holds the SSID, start, end and step of a query for one SSID as named FilterParams entries. Each
 * setter stores its value under a fixed key together with a message key for its label, and the
 * getters read back the same keys.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class SelectedSsidFilterParams extends FilterParams {

    /**
     * The constructor fills all four entries through their setters.
     */
    public SelectedSsidFilterParams(String ssid, Date start, Date end, String step) {
        setSSID(ssid);
        setStart(start);
        setEnd(end);
        setStep(step);
    }

    public void setSSID(String ssid) {
        this.put("ssid", ssid, "nas.domain.stats.table.ssid");
    }

    public String getSSID() {
        return getStringValue("ssid");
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

    /**
     * The step is kept as a plain string and read back unchanged by getStep.
     */
    public void setStep(String step) {
        this.put("step", step, "view.graphic.filter.step");
    }

    public String getStep() {
        return getStringValue("step");
    }
}
