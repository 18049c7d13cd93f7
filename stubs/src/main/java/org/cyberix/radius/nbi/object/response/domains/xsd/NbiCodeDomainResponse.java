// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domains.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiCodeDomainResponse extends NbiResponse {
    private NbiDomain response;

    public NbiDomain getResponse() {
        return response;
    }

    public void setResponse(NbiDomain response) {
        this.response = response;
    }
}
