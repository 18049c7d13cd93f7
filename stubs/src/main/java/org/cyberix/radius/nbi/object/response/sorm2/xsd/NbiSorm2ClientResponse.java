// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.sorm2.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiSorm2ClientResponse extends NbiResponse {
    private NbiSorm2ClientProfile profile;

    public NbiSorm2ClientProfile getProfile() {
        return profile;
    }

    public void setProfile(NbiSorm2ClientProfile profile) {
        this.profile = profile;
    }
}
