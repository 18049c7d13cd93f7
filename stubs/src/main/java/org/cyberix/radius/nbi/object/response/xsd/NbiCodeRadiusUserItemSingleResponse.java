// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeRadiusUserItemSingleResponse extends NbiResponse {
    private NbiRadiusUserItemSingle response;

    public NbiRadiusUserItemSingle getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUserItemSingle response) {
        this.response = response;
    }
}
