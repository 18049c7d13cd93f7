// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeServerInfoResponse extends NbiResponse {
    private NbiServerInfo response;

    public NbiServerInfo getResponse() {
        return response;
    }

    public void setResponse(NbiServerInfo response) {
        this.response = response;
    }
}
