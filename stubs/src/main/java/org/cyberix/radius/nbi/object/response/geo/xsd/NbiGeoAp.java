// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.geo.xsd;

import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApInfo;

public class NbiGeoAp {
    private NbiApInfo apInfo;
    private Long apOnline;
    private Long apOffline;
    private Long maxTraffic;
    private Long maxUsers;
    private Long userOnline24;
    private Long userOnline50;
    private Long vapOn24;
    private Long vapOn50;
    private Double latitude;
    private Double longitude;
    private Integer latD;
    private Integer lonD;

    public NbiApInfo getApInfo() {
        return apInfo;
    }

    public void setApInfo(NbiApInfo apInfo) {
        this.apInfo = apInfo;
    }

    public Long getApOnline() {
        return apOnline;
    }

    public void setApOnline(Long apOnline) {
        this.apOnline = apOnline;
    }

    public Long getApOffline() {
        return apOffline;
    }

    public void setApOffline(Long apOffline) {
        this.apOffline = apOffline;
    }

    public Long getMaxTraffic() {
        return maxTraffic;
    }

    public void setMaxTraffic(Long maxTraffic) {
        this.maxTraffic = maxTraffic;
    }

    public Long getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(Long maxUsers) {
        this.maxUsers = maxUsers;
    }

    public Long getUserOnline24() {
        return userOnline24;
    }

    public void setUserOnline24(Long userOnline24) {
        this.userOnline24 = userOnline24;
    }

    public Long getUserOnline50() {
        return userOnline50;
    }

    public void setUserOnline50(Long userOnline50) {
        this.userOnline50 = userOnline50;
    }

    public Long getVapOn24() {
        return vapOn24;
    }

    public void setVapOn24(Long vapOn24) {
        this.vapOn24 = vapOn24;
    }

    public Long getVapOn50() {
        return vapOn50;
    }

    public void setVapOn50(Long vapOn50) {
        this.vapOn50 = vapOn50;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getLatD() {
        return latD;
    }

    public void setLatD(Integer latD) {
        this.latD = latD;
    }

    public Integer getLonD() {
        return lonD;
    }

    public void setLonD(Integer lonD) {
        this.lonD = lonD;
    }
}
