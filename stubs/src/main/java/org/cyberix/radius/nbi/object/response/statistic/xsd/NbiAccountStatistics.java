// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NbiAccountStatistics {
    private String username;
    private String domain;
    private BigInteger inputOctets;
    private BigInteger outputOctets;
    private BigInteger outputPacketLost;
    private BigInteger sessionTime;
    private Long sessionsCount;
    private List<String> mac;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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

    public BigInteger getOutputPacketLost() {
        return outputPacketLost;
    }

    public void setOutputPacketLost(BigInteger outputPacketLost) {
        this.outputPacketLost = outputPacketLost;
    }

    public BigInteger getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(BigInteger sessionTime) {
        this.sessionTime = sessionTime;
    }

    public Long getSessionsCount() {
        return sessionsCount;
    }

    public void setSessionsCount(Long sessionsCount) {
        this.sessionsCount = sessionsCount;
    }

    public List<String> getMac() {
        if (mac == null) {
            mac = new ArrayList<>();
        }
        return mac;
    }
}
