// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domaintraffic.xsd;

import java.math.BigInteger;

public class NbiDomainSsidTypeStatisticItem {
    private Integer ssidType;
    private BigInteger inputOctets;
    private BigInteger outputOctets;
    private Long countUnicLogin;
    private Long countUnicMac;

    public Integer getSsidType() {
        return ssidType;
    }

    public void setSsidType(Integer ssidType) {
        this.ssidType = ssidType;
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

    public Long getCountUnicLogin() {
        return countUnicLogin;
    }

    public void setCountUnicLogin(Long countUnicLogin) {
        this.countUnicLogin = countUnicLogin;
    }

    public Long getCountUnicMac() {
        return countUnicMac;
    }

    public void setCountUnicMac(Long countUnicMac) {
        this.countUnicMac = countUnicMac;
    }
}
