// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeSingleTariffWithBrasResponse extends NbiResponse {
    private NbiSingleTariff response;

    public NbiSingleTariff getResponse() {
        return response;
    }

    public void setResponse(NbiSingleTariff response) {
        this.response = response;
    }
}
