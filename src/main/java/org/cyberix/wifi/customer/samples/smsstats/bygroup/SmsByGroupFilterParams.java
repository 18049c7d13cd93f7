/*
 * Stores the by-group SMS filter settings under fixed string keys in the inherited FilterParams
 * store, each with a caption message key, so the panel can hand them to the export worker.
 */
package org.cyberix.wifi.customer.samples.smsstats.bygroup;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class SmsByGroupFilterParams extends FilterParams {
    public  SmsByGroupFilterParams(){}

    @SuppressWarnings("Duplicates")
    public void setGroupBy(String groupBy){
        // The panel passes the localized grouping caption here, not the enum name.
        put("groupBy", groupBy, "SmsByGroup.group.caption");
    }

    public String getGroupBy(){
        return getStringValue("groupBy");
    }

    public Date getStart(){
        return getDateValue("start");
    }

    public void setStart(Date start){
        put("start", start, "export.filter.acct.startTime");
    }

    public Date getEnd(){
        return getDateValue("end");
    }

    public void setEnd(Date end){
        put("end", end, "export.filter.acct.stopTime");
    }

    @SuppressWarnings("Duplicates")
    public void setDomain(String domain){
        put("domain", domain, "view.users.column.domain");
    }

    public String getDomain(){
        return getStringValue("domain");
    }

    @SuppressWarnings("Duplicates")
    public void setSSID(String SSID){
        // The panel passes the SSID joined to its domain as "ssid@domain".
        put("ssid", SSID, "view.stats.ssid.caption");
    }

    public String getSSID(){
        return getStringValue("ssid");
    }
}
