// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeRadiusUserGItemResponse extends NbiResponse {
    private NbiRadiusUserGItemArray response;

    public NbiRadiusUserGItemArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUserGItemArray response) {
        this.response = response;
    }
}
