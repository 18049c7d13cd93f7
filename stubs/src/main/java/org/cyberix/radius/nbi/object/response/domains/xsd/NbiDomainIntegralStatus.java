// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domains.xsd;

public class NbiDomainIntegralStatus {
    private String domainName;
    private Long redStatusCount;
    private Long yellowStatusCount;
    private Long grayStatusCount;
    private Long greenStatusCount;
    private Long pinkStatusCount;
    private Long orangeStatusCount;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Long getRedStatusCount() {
        return redStatusCount;
    }

    public void setRedStatusCount(Long redStatusCount) {
        this.redStatusCount = redStatusCount;
    }

    public Long getYellowStatusCount() {
        return yellowStatusCount;
    }

    public void setYellowStatusCount(Long yellowStatusCount) {
        this.yellowStatusCount = yellowStatusCount;
    }

    public Long getGrayStatusCount() {
        return grayStatusCount;
    }

    public void setGrayStatusCount(Long grayStatusCount) {
        this.grayStatusCount = grayStatusCount;
    }

    public Long getGreenStatusCount() {
        return greenStatusCount;
    }

    public void setGreenStatusCount(Long greenStatusCount) {
        this.greenStatusCount = greenStatusCount;
    }

    public Long getPinkStatusCount() {
        return pinkStatusCount;
    }

    public void setPinkStatusCount(Long pinkStatusCount) {
        this.pinkStatusCount = pinkStatusCount;
    }

    public Long getOrangeStatusCount() {
        return orangeStatusCount;
    }

    public void setOrangeStatusCount(Long orangeStatusCount) {
        this.orangeStatusCount = orangeStatusCount;
    }
}
