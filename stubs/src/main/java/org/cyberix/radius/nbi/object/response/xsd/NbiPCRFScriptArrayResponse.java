// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiPCRFScriptArrayResponse extends NbiResponse {
    private NbiPCRFScriptArray response;

    public NbiPCRFScriptArray getResponse() {
        return response;
    }

    public void setResponse(NbiPCRFScriptArray response) {
        this.response = response;
    }
}
