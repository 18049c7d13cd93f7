// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiPCRFScriptArrayHashResponse extends NbiResponse {
    private Integer hash;
    private NbiPCRFScriptArray response;

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }

    public NbiPCRFScriptArray getResponse() {
        return response;
    }

    public void setResponse(NbiPCRFScriptArray response) {
        this.response = response;
    }
}
