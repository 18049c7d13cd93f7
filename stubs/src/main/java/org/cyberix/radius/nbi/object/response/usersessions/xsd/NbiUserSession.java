// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.usersessions.xsd;

import java.math.BigInteger;

public class NbiUserSession {
    private String username;
    private String userMac;
    private String userIp;
    private String apDomain;
    private String ssid;
    private String nasMac;
    private String nasIp;
    private String startTime;
    private String endTime;
    private Long sessionTime;
    private BigInteger inputOctets;
    private BigInteger outputOctets;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserMac() {
        return userMac;
    }

    public void setUserMac(String userMac) {
        this.userMac = userMac;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getApDomain() {
        return apDomain;
    }

    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getNasMac() {
        return nasMac;
    }

    public void setNasMac(String nasMac) {
        this.nasMac = nasMac;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(Long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public BigInteger getInputOctets() {
        return inputOctets;
    }

    public void setInputOctets(BigInteger inputOctets) {
        this.inputOctets = inputOctets;
    }

    public BigInteger getOutputOctets() {
        return outputOctets;
    }

    public void setOutputOctets(BigInteger outputOctets) {
        this.outputOctets = outputOctets;
    }
}
