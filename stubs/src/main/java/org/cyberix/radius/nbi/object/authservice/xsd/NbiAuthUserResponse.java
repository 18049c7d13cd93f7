// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAuthUserResponse extends NbiResponse {
    private NbiAuthUser response;

    public NbiAuthUser getResponse() {
        return response;
    }

    public void setResponse(NbiAuthUser response) {
        this.response = response;
    }
}
