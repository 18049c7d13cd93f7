// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.ssidstats.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiRadiusSSIDStatisticsResponse extends NbiResponse {
    private NbiRadiusSSIDStatisticsArray response;
    private Long totalCount;

    public NbiRadiusSSIDStatisticsArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusSSIDStatisticsArray response) {
        this.response = response;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
