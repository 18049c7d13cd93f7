// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDomainShaperProfileMergedResponse extends NbiResponse {
    private NbiDomainShaperProfileMerged profile;

    public NbiDomainShaperProfileMerged getProfile() {
        return profile;
    }

    public void setProfile(NbiDomainShaperProfileMerged profile) {
        this.profile = profile;
    }
}
