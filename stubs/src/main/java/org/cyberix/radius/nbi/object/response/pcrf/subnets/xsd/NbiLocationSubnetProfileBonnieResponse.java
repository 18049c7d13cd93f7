// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiLocationSubnetProfileBonnieResponse extends NbiResponse {
    private List<NbiLocationSubnetProfileBonnie> profiles;

    public List<NbiLocationSubnetProfileBonnie> getProfiles() {
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        return profiles;
    }
}
