/*
 * Keeps the filter settings of a top-active-users export as named entries in the FilterParams
 * store, each put with a message key for its label. Each setter and getter pair shares one key
 * string, so both must change together. Start and stop times go in as Date but are read back
 * through getStringValue as strings.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.util.Date;

import org.cyberix.wifi.customer.export.FilterParams;

public class B2BTopActiveUsersExportParams extends FilterParams {
    public String getDomain() {
        return getStringValue("domain");
    }
    public void setDomain(String domain) {
        put("domain", domain, "b2bTopActiveUsers.item.domain");
    }

    public void setOrderBy(String orderBy) {
        put("orderBy", orderBy, "b2bTopActiveUsers.orderBy");
    }
    public String getOrderBy() {
        return getStringValue("orderBy");
    }

    public void setDeactivated(String deactivated) {
        put("deactivated", deactivated, "b2bTopActiveUsers.item.deactivated");
    }
    public String getDeactivated() {
        return getStringValue("deactivated");
    }

    public void setStartTime(Date startTime) {
        put("startTime", startTime, "export.filter.acct.startTime");
    }
    public String getStartTime() {
        return getStringValue("startTime");
    }

    public void setStopTime(Date stopTime) {
        put("stopTime", stopTime, "export.filter.acct.stopTime");
    }
    public String getStopTime() {
        return getStringValue("stopTime");
    }

    public void setCategory(String category) {
        put("category", category, "b2bTopActiveUsers.category");
    }
    public String getCategory() {
        return getStringValue("category");
    }
}
