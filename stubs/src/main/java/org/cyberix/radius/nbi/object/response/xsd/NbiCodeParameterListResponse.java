// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeParameterListResponse extends NbiResponse {
    private NbiParameterArray response;

    public NbiParameterArray getResponse() {
        return response;
    }

    public void setResponse(NbiParameterArray response) {
        this.response = response;
    }
}
