// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeRadiusUserMacExpiresInfo extends NbiResponse {
    private NbiRadiusUserMacExpiresInfoArray response;

    public NbiRadiusUserMacExpiresInfoArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUserMacExpiresInfoArray response) {
        this.response = response;
    }
}
