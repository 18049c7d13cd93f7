// Stand-in for the notification gateway client library: what SMS statistics are grouped by.
package org.cyberix.softwlc.notification.stats;

public enum GroupByField {
    SSID, DOMAIN, PORTAL, GEO_DOMAIN
}
