// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAuthRoleResponse extends NbiResponse {
    private NbiAuthRole response;

    public NbiAuthRole getResponse() {
        return response;
    }

    public void setResponse(NbiAuthRole response) {
        this.response = response;
    }
}
