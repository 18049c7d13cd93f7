// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.topactiveusers.xsd;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NbiActiveUser {
    private String username;
    private String domain;
    private BigInteger octetsTotal;
    private BigInteger octetsIn;
    private BigInteger octetsOut;
    private BigDecimal octetsTotalAvg;
    private BigDecimal octetsInAvg;
    private BigDecimal octetsOutAvg;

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

    public BigInteger getOctetsTotal() {
        return octetsTotal;
    }

    public void setOctetsTotal(BigInteger octetsTotal) {
        this.octetsTotal = octetsTotal;
    }

    public BigInteger getOctetsIn() {
        return octetsIn;
    }

    public void setOctetsIn(BigInteger octetsIn) {
        this.octetsIn = octetsIn;
    }

    public BigInteger getOctetsOut() {
        return octetsOut;
    }

    public void setOctetsOut(BigInteger octetsOut) {
        this.octetsOut = octetsOut;
    }

    public BigDecimal getOctetsTotalAvg() {
        return octetsTotalAvg;
    }

    public void setOctetsTotalAvg(BigDecimal octetsTotalAvg) {
        this.octetsTotalAvg = octetsTotalAvg;
    }

    public BigDecimal getOctetsInAvg() {
        return octetsInAvg;
    }

    public void setOctetsInAvg(BigDecimal octetsInAvg) {
        this.octetsInAvg = octetsInAvg;
    }

    public BigDecimal getOctetsOutAvg() {
        return octetsOutAvg;
    }

    public void setOctetsOutAvg(BigDecimal octetsOutAvg) {
        this.octetsOutAvg = octetsOutAvg;
    }
}
