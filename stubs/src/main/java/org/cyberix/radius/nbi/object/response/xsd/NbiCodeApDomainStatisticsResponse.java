// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeApDomainStatisticsResponse extends NbiResponse {
    private NbiApDomainStatisticsArray response;

    public NbiApDomainStatisticsArray getResponse() {
        return response;
    }

    public void setResponse(NbiApDomainStatisticsArray response) {
        this.response = response;
    }
}
