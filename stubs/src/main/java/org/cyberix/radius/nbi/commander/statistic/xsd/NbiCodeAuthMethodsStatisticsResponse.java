// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.commander.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiCodeAuthMethodsStatisticsResponse extends NbiResponse {
    private NbiRadiusStatisticArray response;

    public NbiRadiusStatisticArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusStatisticArray response) {
        this.response = response;
    }
}
