// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDomainShaperProfileResponse extends NbiResponse {
    private NbiDomainShaperProfile profile;

    public NbiDomainShaperProfile getProfile() {
        return profile;
    }

    public void setProfile(NbiDomainShaperProfile profile) {
        this.profile = profile;
    }
}
