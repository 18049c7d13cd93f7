package org.cyberix.wifi.customer.samples.statistic;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Typed accessors over FilterParams for graph filters. Each setter stores its value under a fixed
 * key (ssid, ap for the device, user, step, start, end) together with a second string argument,
 * which is null for ssid. Each getter reads the same key back as a String or Date, so renaming a
 * key on one side breaks the pair.
 */
public class GraphicFilterParams extends FilterParams {
    
    public void setSSID(String ssid) {
        put("ssid", ssid, null);
    }
    
    public String getSSID() {
        return getStringValue("ssid");
    }
    
    public void setDevice(String ap) {
        put("ap", ap, "view.graphic.filter.device");
    }
    
    public String getDevice() {
        return getStringValue("ap");
    }
    
    public void setUser(String user) {
        put("user", user, "view.graphic.filter.user");
    }
    
    public String getUser() {
        return getStringValue("user");
    }
    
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
}
