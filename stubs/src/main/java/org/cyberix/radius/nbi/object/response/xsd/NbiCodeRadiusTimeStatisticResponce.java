// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeRadiusTimeStatisticResponce extends NbiResponse {
    private NbiRadiusStatisticArray response;
    private String statistic;

    public NbiRadiusStatisticArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusStatisticArray response) {
        this.response = response;
    }

    public String getStatistic() {
        return statistic;
    }

    public void setStatistic(String statistic) {
        this.statistic = statistic;
    }
}
