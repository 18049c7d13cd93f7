// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiClientInfoResponse extends NbiResponse {
    private NbiClientInfo response;

    public NbiClientInfo getResponse() {
        return response;
    }

    public void setResponse(NbiClientInfo response) {
        this.response = response;
    }
}
