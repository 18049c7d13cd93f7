// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiHotspotAccessListArray {
    private List<NbiHotspotAccessList> profiles;

    public List<NbiHotspotAccessList> getProfiles() {
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        return profiles;
    }
}
