/*
 * Filter snapshot for the NAS list: it adds IP and description entries, each with its column
 * caption key, to the name, domain and sort fields of CommonFilterParams.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import org.cyberix.wifi.customer.export.api.CommonFilterParams;

public class RadiusNasFilterParams extends CommonFilterParams {

    public RadiusNasFilterParams(String ip, String description, String name, String domain, String orderField,
            String orderType) {
        super(name, domain, orderField, orderType);
        // Each entry is stored under a fixed key together with its grid column caption key, and
        // the getters read it back by that same key.
        setIP(ip);
        setDescription(description);
    }

    public void setIP(String ip) {
        put("ip", ip, "view.authnas.column.ip");
    }

    public String getIP() {
        return getStringValue("ip");
    }

    public void setDescription(String description) {
        put("description", description, "view.authnas.column.descr");
    }

    public String getDescription() {
        return getStringValue("description");
    }
}
