/*
 * Typed accessors over FilterParams for user-session export filters. Each setter stores a value
 * under a fixed key together with a message key, and each getter reads that key back through
 * getStringValue, so getters return strings even where setters take a Date or SsidType.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import java.util.Date;

import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.export.FilterParams;

public class UserSessionExportParams extends FilterParams {

    public String getApDomain() {
        return getStringValue("apDomain");
    }

    public void setApDomain(final String domain) {
        put("apDomain", domain, "b2bUsersSessions.item.apDomain");
    }

    public void setStartTime(final Date startTime) {
        put("startTime", startTime, "export.filter.acct.startTime");
    }

    public String getStartTime() {
        return getStringValue("startTime");
    }

    public void setStopTime(final Date stopTime) {
        put("stopTime", stopTime, "export.filter.acct.stopTime");
    }

    public String getStopTime() {
        return getStringValue("stopTime");
    }

    public String getSsidType() {
        return getStringValue("ssidType");
    }

    public void setSsidType(final SsidType ssidType) {
        // Stores the type's name, not the constant, so getSsidType returns that name; a null
        // ssidType throws NullPointerException.
        put("ssidType", ssidType.getName(), "export.filter.session.ssidType");
    }

    public String getUsername() {
        return getStringValue("username");
    }

    public void setUsername(final String username) {
        put("username", username, "export.filter.acct.username");
    }

    public String getMac() {
        return getStringValue("mac");
    }

    public void setMac(final String mac) {
        put("mac", mac, "export.filter.session.mac");
    }
}
