// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeAttrResponse extends NbiResponse {
    private NbiAttrArray response;

    public NbiAttrArray getResponse() {
        return response;
    }

    public void setResponse(NbiAttrArray response) {
        this.response = response;
    }
}
