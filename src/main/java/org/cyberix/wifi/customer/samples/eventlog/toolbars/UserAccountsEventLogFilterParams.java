/*
 * Holds export filter parameters as typed setters and getters over storage inherited from
 * FilterParams. Each setter stores its value under a fixed key together with a message key, and
 * each getter reads that same key back as a String or a Date. PortalConstructorEventLogToolbar
 * fills it in getExportWorker.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class UserAccountsEventLogFilterParams extends FilterParams {
    public void setUserName(String userName){
        put("userName", userName, "view.eventlog.toolbars.userAccounts.admin");
    }

    public String getUserName(){
        return getStringValue("userName");
    }

    public void setObjectName(String objectName){
        put("objectName", objectName, "view.eventlog.column.objName");
    }

    public String getObjectName(){
        return getStringValue("objectName");
    }

    /**
     * The parameter is named objectName, but the value is stored under the "objectDomain" key.
     */
    public void setObjectDomain(String objectName){
        put("objectDomain", objectName, "view.eventlog.column.objDomain");
    }

    public String getObjectDomain(){
        return getStringValue("objectDomain");
    }

    public void setIp(String ip){
        put("ip", ip, "view.eventlog.column.ipAddr");
    }

    public String getIp(){
        return getStringValue("ip");
    }

    public void setMessage(String message){
        put("message", message, "view.eventlog.column.message");
    }

    public String getMessage(){
        return getStringValue("message");
    }

    /**
     * Expects the already-joined string, for example "A, B", built by the caller.
     */
    public void setActions(String actions){
        put("actions", actions, "view.eventlog.column.action");
    }

    public String getActions(){
        return getStringValue("actions");
    }

    /**
     * Reads the key that setStart writes, using getDateValue so the Date type is kept.
     */
    public Date getStart() {
        return getDateValue("start");
    }

    public void setStart(Date start) {
        put("start", start, "view.users.column.start");
    }

    public Date getEnd() {
        return getDateValue("end");
    }

    public void setEnd(Date end) {
        put("end", end, "view.users.column.end");
    }
}
