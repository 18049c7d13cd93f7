/*
 * Collects the event-log filter values that go with an export: five text values and a start and
 * end date. Each setter stores its value through the inherited put under a fixed key plus a
 * message key, and the typed getter reads back the same key. DefaultEventLogToolbar fills one
 * instance per export from its widgets.
 */
package org.cyberix.wifi.customer.samples.eventlog.toolbars;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class DefaultEventLogFilterParams extends FilterParams {

    public void setUserName(String userName) {
        put("userName", userName, "view.eventlog.column.login");
    }

    public String getUserName() {
        return getStringValue("userName");
    }

    public void setObjectDomain(String objectDomain) {
        put("objectDomain", objectDomain, "view.eventlog.column.objDomain");
    }

    public String getObjectDomain() {
        return getStringValue("objectDomain");
    }

    public void setIp(String ip) {
        put("ip", ip, "view.eventlog.column.ipAddr");
    }

    public String getIp() {
        return getStringValue("ip");
    }

    public void setMessage(String message) {
        put("message", message, "view.eventlog.column.message");
    }

    public String getMessage() {
        return getStringValue("message");
    }

    public void setActions(String actions) {
        put("actions", actions, "view.eventlog.column.action");
    }

    public String getActions() {
        return getStringValue("actions");
    }

    public Date getStart() {
        return getDateValue("start");
    }

    /**
     * The date pair uses message keys from the users view, while the text setters use event-log
     * column keys.
     */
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
