// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd;

public class NbiSsidShaperProfileMerged {
    private String name;
    private String domain;
    private String bridgeLocation;
    private String apDomain;
    private Integer averageUp;
    private Integer peakUp;
    private Integer averageDown;
    private Integer peakDown;
    private Integer vlanid;
    private Integer vlanPriority;
    private Boolean switchCommunity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBridgeLocation() {
        return bridgeLocation;
    }

    public void setBridgeLocation(String bridgeLocation) {
        this.bridgeLocation = bridgeLocation;
    }

    public String getApDomain() {
        return apDomain;
    }

    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
    }

    public Integer getAverageUp() {
        return averageUp;
    }

    public void setAverageUp(Integer averageUp) {
        this.averageUp = averageUp;
    }

    public Integer getPeakUp() {
        return peakUp;
    }

    public void setPeakUp(Integer peakUp) {
        this.peakUp = peakUp;
    }

    public Integer getAverageDown() {
        return averageDown;
    }

    public void setAverageDown(Integer averageDown) {
        this.averageDown = averageDown;
    }

    public Integer getPeakDown() {
        return peakDown;
    }

    public void setPeakDown(Integer peakDown) {
        this.peakDown = peakDown;
    }

    public Integer getVlanid() {
        return vlanid;
    }

    public void setVlanid(Integer vlanid) {
        this.vlanid = vlanid;
    }

    public Integer getVlanPriority() {
        return vlanPriority;
    }

    public void setVlanPriority(Integer vlanPriority) {
        this.vlanPriority = vlanPriority;
    }

    public Boolean isSwitchCommunity() {
        return switchCommunity;
    }

    public void setSwitchCommunity(Boolean switchCommunity) {
        this.switchCommunity = switchCommunity;
    }
}
