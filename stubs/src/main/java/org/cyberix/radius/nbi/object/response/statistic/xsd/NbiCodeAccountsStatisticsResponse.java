// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiCodeAccountsStatisticsResponse extends NbiResponse {
    private NbiAccountStatisticsArray response;

    public NbiAccountStatisticsArray getResponse() {
        return response;
    }

    public void setResponse(NbiAccountStatisticsArray response) {
        this.response = response;
    }
}
