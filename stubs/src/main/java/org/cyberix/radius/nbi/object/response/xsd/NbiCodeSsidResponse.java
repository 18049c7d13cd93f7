// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeSsidResponse extends NbiResponse {
    private NbiSsid response;

    public NbiSsid getResponse() {
        return response;
    }

    public void setResponse(NbiSsid response) {
        this.response = response;
    }
}
