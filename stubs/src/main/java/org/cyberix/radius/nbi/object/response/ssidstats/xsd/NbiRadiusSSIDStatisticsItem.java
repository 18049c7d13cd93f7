// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.ssidstats.xsd;

public class NbiRadiusSSIDStatisticsItem {
    private String ssidName;
    private String ssidDomain;
    private Long bytesIn;
    private Long bytesOut;
    private Long connectionsCount;
    private Long uniqMacCount;
    private Long uniqUsersCount;
    private Long activeAPs;
    private boolean summary;

    public String getSsidName() {
        return ssidName;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public String getSsidDomain() {
        return ssidDomain;
    }

    public void setSsidDomain(String ssidDomain) {
        this.ssidDomain = ssidDomain;
    }

    public Long getBytesIn() {
        return bytesIn;
    }

    public void setBytesIn(Long bytesIn) {
        this.bytesIn = bytesIn;
    }

    public Long getBytesOut() {
        return bytesOut;
    }

    public void setBytesOut(Long bytesOut) {
        this.bytesOut = bytesOut;
    }

    public Long getConnectionsCount() {
        return connectionsCount;
    }

    public void setConnectionsCount(Long connectionsCount) {
        this.connectionsCount = connectionsCount;
    }

    public Long getUniqMacCount() {
        return uniqMacCount;
    }

    public void setUniqMacCount(Long uniqMacCount) {
        this.uniqMacCount = uniqMacCount;
    }

    public Long getUniqUsersCount() {
        return uniqUsersCount;
    }

    public void setUniqUsersCount(Long uniqUsersCount) {
        this.uniqUsersCount = uniqUsersCount;
    }

    public Long getActiveAPs() {
        return activeAPs;
    }

    public void setActiveAPs(Long activeAPs) {
        this.activeAPs = activeAPs;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }
}
