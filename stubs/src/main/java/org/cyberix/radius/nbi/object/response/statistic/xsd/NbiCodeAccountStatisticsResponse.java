// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiCodeAccountStatisticsResponse extends NbiResponse {
    private NbiAccountStatistics response;

    public NbiAccountStatistics getResponse() {
        return response;
    }

    public void setResponse(NbiAccountStatistics response) {
        this.response = response;
    }
}
