// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.service.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiServiceProfileResponse extends NbiResponse {
    private NbiServiceProfile service;

    public NbiServiceProfile getService() {
        return service;
    }

    public void setService(NbiServiceProfile service) {
        this.service = service;
    }
}
