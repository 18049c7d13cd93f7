// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodePortalListResponse extends NbiResponse {
    private NbiNameArray response;

    public NbiNameArray getResponse() {
        return response;
    }

    public void setResponse(NbiNameArray response) {
        this.response = response;
    }
}
