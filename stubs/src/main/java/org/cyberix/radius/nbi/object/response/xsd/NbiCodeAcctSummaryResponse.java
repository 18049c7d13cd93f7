// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeAcctSummaryResponse extends NbiResponse {
    private NbiAcctArraySummary response;

    public NbiAcctArraySummary getResponse() {
        return response;
    }

    public void setResponse(NbiAcctArraySummary response) {
        this.response = response;
    }
}
