// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiHotspotAccessListsResponse extends NbiResponse {
    private NbiHotspotAccessListArray profiles;

    public NbiHotspotAccessListArray getProfiles() {
        return profiles;
    }

    public void setProfiles(NbiHotspotAccessListArray profiles) {
        this.profiles = profiles;
    }
}
