// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiTariffAttrListResponse extends NbiResponse {
    private NbiTariffAttrArray response;

    public NbiTariffAttrArray getResponse() {
        return response;
    }

    public void setResponse(NbiTariffAttrArray response) {
        this.response = response;
    }
}
