/*
 * Holds one dashboard data panel's settings, a panel type plus an optional SSID and domain, and
 * converts them to and from a BSON Document. fromJSON rebuilds an instance from the three string
 * fields, and toJSON writes them back under the same keys, so a config with a non-null type
 * survives the round trip.
 */
package org.cyberix.wifi.customer.config.dashboard;

import org.bson.Document;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;

public class DashboardDataPanelConfig extends AbstractDashboardPanelConfig {

    private DashboardPanelType type;
    private String ssid;
    private String domain;

    private static final String JSON_DASHBOARD_TYPE = "type";
    private static final String JSON_DASHBOARD_SSID = "ssid";
    private static final String JSON_DASHBOARD_DOMAIN = "domain";

    public DashboardDataPanelConfig(DashboardPanelType type, String ssid, String domain) {
        this.type = type;
        this.ssid = ssid;
        this.domain = domain;
    }

    /**
     * The SSID and domain stay null, and toJSON stores them as null values.
     */
    public DashboardDataPanelConfig(DashboardPanelType type) {
        this(type, null, null);
    }

    public static DashboardDataPanelConfig fromJSON(Document document) throws CyberixException {
        // Each failure is wrapped in CyberixException: a missing type makes valueOf throw
        // NullPointerException, an unknown name throws IllegalArgumentException, and a non-string
        // field makes getString throw ClassCastException.
        try {
            String type = document.getString(JSON_DASHBOARD_TYPE);
            String ssid = document.getString(JSON_DASHBOARD_SSID);
            String domain = document.getString(JSON_DASHBOARD_DOMAIN);

            DashboardDataPanelConfig result = new DashboardDataPanelConfig(DashboardPanelType
                    .valueOf(type),
                    ssid, domain);

            return result;
        } catch (Exception exception) {
            throw new CyberixException(exception, "Unable to parse dashboard data panel config.");
        }
    }

    public Document toJSON() {
        Document result = new Document();

        // The enum constant's name is stored so that fromJSON can restore it with valueOf; a null
        // type throws NullPointerException here.
        result.append(JSON_DASHBOARD_TYPE, type.name());
        result.append(JSON_DASHBOARD_SSID, ssid);
        result.append(JSON_DASHBOARD_DOMAIN, domain);

        return result;
    }

    public DashboardPanelType getType() {
        return type;
    }

    public void setType(DashboardPanelType type) {
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        // Null fields are printed as "null".
        return String.format("panel : {type : %s, ssid : %s, domain : %s}", this.getType(),
                this.getSsid(), this.getDomain());
    }
}
