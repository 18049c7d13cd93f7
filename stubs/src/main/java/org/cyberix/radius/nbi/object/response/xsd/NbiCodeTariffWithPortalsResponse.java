// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeTariffWithPortalsResponse extends NbiResponse {
    private NbiTariffArrayWithPortals response;

    public NbiTariffArrayWithPortals getResponse() {
        return response;
    }

    public void setResponse(NbiTariffArrayWithPortals response) {
        this.response = response;
    }
}
