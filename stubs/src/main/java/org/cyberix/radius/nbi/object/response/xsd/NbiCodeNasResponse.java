// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeNasResponse extends NbiResponse {
    private NbiNasArray response;

    public NbiNasArray getResponse() {
        return response;
    }

    public void setResponse(NbiNasArray response) {
        this.response = response;
    }
}
