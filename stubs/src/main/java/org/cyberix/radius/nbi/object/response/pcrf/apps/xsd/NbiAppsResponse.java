// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAppsResponse extends NbiResponse {
    private NbiAppsInfo apps;

    public NbiAppsInfo getApps() {
        return apps;
    }

    public void setApps(NbiAppsInfo apps) {
        this.apps = apps;
    }
}
