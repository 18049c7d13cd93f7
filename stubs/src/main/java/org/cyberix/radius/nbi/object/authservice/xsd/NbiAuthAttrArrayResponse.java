// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAuthAttrArrayResponse extends NbiResponse {
    private NbiAuthAttrArray response;

    public NbiAuthAttrArray getResponse() {
        return response;
    }

    public void setResponse(NbiAuthAttrArray response) {
        this.response = response;
    }
}
