// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiUrlFilterListResponse extends NbiResponse {
    private NbiUrlFilterSimpleArray profiles;

    public NbiUrlFilterSimpleArray getProfiles() {
        return profiles;
    }

    public void setProfiles(NbiUrlFilterSimpleArray profiles) {
        this.profiles = profiles;
    }
}
