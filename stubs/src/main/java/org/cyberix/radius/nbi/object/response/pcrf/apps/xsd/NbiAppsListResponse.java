// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAppsListResponse extends NbiResponse {
    private NbiAppsListData appsListData;

    public NbiAppsListData getAppsListData() {
        return appsListData;
    }

    public void setAppsListData(NbiAppsListData appsListData) {
        this.appsListData = appsListData;
    }
}
