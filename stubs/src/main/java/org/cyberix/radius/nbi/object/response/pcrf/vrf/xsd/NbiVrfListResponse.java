// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiVrfListResponse extends NbiResponse {
    private NbiVrfArray vrfArray;

    public NbiVrfArray getVrfArray() {
        return vrfArray;
    }

    public void setVrfArray(NbiVrfArray vrfArray) {
        this.vrfArray = vrfArray;
    }
}
