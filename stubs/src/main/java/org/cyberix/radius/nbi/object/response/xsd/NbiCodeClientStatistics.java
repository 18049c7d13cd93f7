// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeClientStatistics extends NbiResponse {
    private NbiClientStatistics response;

    public NbiClientStatistics getResponse() {
        return response;
    }

    public void setResponse(NbiClientStatistics response) {
        this.response = response;
    }
}
