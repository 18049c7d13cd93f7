// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NbiApDomainStatistics {
    private String domain;
    private Integer apCount;
    private Integer connections;
    private Integer uniqueAccount;
    private Integer uniqueMAC;
    private BigInteger inputOctets;
    private BigInteger outputOctets;
    private Long lostPackets;
    private List<NbiApDomainStatistics> leaf;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Integer getApCount() {
        return apCount;
    }

    public void setApCount(Integer apCount) {
        this.apCount = apCount;
    }

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }

    public Integer getUniqueAccount() {
        return uniqueAccount;
    }

    public void setUniqueAccount(Integer uniqueAccount) {
        this.uniqueAccount = uniqueAccount;
    }

    public Integer getUniqueMAC() {
        return uniqueMAC;
    }

    public void setUniqueMAC(Integer uniqueMAC) {
        this.uniqueMAC = uniqueMAC;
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

    public Long getLostPackets() {
        return lostPackets;
    }

    public void setLostPackets(Long lostPackets) {
        this.lostPackets = lostPackets;
    }

    public List<NbiApDomainStatistics> getLeaf() {
        if (leaf == null) {
            leaf = new ArrayList<>();
        }
        return leaf;
    }
}
