// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeRadiusUserItemResponse extends NbiResponse {
    private NbiRadiusUserItemArray response;

    public NbiRadiusUserItemArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUserItemArray response) {
        this.response = response;
    }
}
