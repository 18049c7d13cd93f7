// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiHotspotAccessListWithPortalsResponse extends NbiResponse {
    private NbiHotspotAccessListWithPortalsArray accessListWithPortals;
    private Long accessListsCount;

    public NbiHotspotAccessListWithPortalsArray getAccessListWithPortals() {
        return accessListWithPortals;
    }

    public void setAccessListWithPortals(NbiHotspotAccessListWithPortalsArray accessListWithPortals) {
        this.accessListWithPortals = accessListWithPortals;
    }

    public Long getAccessListsCount() {
        return accessListsCount;
    }

    public void setAccessListsCount(Long accessListsCount) {
        this.accessListsCount = accessListsCount;
    }
}
