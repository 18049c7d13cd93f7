// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.statistics.xsd;

import java.math.BigInteger;

public class AcctStats {
    private BigInteger inputOctets;
    private BigInteger outputOctets;
    private Integer connections;
    private Integer uniqueMac;
    private Integer uniqueAccounts;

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

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }

    public Integer getUniqueMac() {
        return uniqueMac;
    }

    public void setUniqueMac(Integer uniqueMac) {
        this.uniqueMac = uniqueMac;
    }

    public Integer getUniqueAccounts() {
        return uniqueAccounts;
    }

    public void setUniqueAccounts(Integer uniqueAccounts) {
        this.uniqueAccounts = uniqueAccounts;
    }
}
