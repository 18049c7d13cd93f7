/*
 * Holds one row of domain traffic statistics for an SSID type, with octet totals as BigInteger and
 * unique counts as Long. Two constructors convert service responses, one from the NBI item and one
 * from DomainSsidTypeStatItem. Both turn the database SSID type into its display name, which the
 * tab uses as map key and table row id. The no-arg constructor gives all values zero and a null
 * type. The setters let the tab keep a running total in one instance.
 */
package org.cyberix.wifi.customer.samples.b2bstatistic.domain;

import java.math.BigInteger;

import org.cyberix.radius.nbi.object.response.domaintraffic.xsd.NbiDomainSsidTypeStatisticItem;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.proto.DomainSsidTypeStatItem;

public class DomainStatTrafficItem {

    private String trafficType;
    private BigInteger inputOctets = BigInteger.ZERO;
    private BigInteger outputOctets = BigInteger.ZERO;
    private Long uniqUsersCount = 0L;
    private Long uniqMacsCount = 0L;

    public DomainStatTrafficItem() {
    }

    /**
     * Values are stored as given, with no null checks. The tab passes zeros here to start its
     * running total.
     */
    public DomainStatTrafficItem(
            String trafficType,
            BigInteger inputOctets,
            BigInteger outputOctets,
            Long uniqUsersCount,
            Long uniqMacsCount) {
        this.trafficType = trafficType;
        this.inputOctets = inputOctets;
        this.outputOctets = outputOctets;
        this.uniqUsersCount = uniqUsersCount;
        this.uniqMacsCount = uniqMacsCount;
    }

    public DomainStatTrafficItem(NbiDomainSsidTypeStatisticItem nbiItem) {
        final SsidType ssidType = SsidType.getByDb(nbiItem.getSsidType());
        // A type that getByDb does not recognize becomes the empty string. That matches no table
        // row, so such items show up only in the total.
        this.trafficType = (ssidType == null) ? "" : ssidType.getName();
        this.inputOctets = nbiItem.getInputOctets();
        this.outputOctets = nbiItem.getOutputOctets();
        this.uniqUsersCount = nbiItem.getCountUnicLogin();
        this.uniqMacsCount = nbiItem.getCountUnicMac();
    }

    public DomainStatTrafficItem(DomainSsidTypeStatItem bonnieItem) {
        final SsidType ssidType = SsidType.getByDb(bonnieItem.getSsidtype());
        this.trafficType = (ssidType == null) ? "" : ssidType.getName();
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte with its
        // high bit set stays positive. For example, the single byte 0xFF gives 255, not -1.
        this.inputOctets = new BigInteger(1, bonnieItem.getInputOctets().getValue().toByteArray());
        this.outputOctets = new BigInteger(1, bonnieItem.getOutputOctets().getValue().toByteArray());
        this.uniqUsersCount = bonnieItem.getUnicLogin();
        this.uniqMacsCount = bonnieItem.getUnicMac();
    }

    public String getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(String trafficType) {
        this.trafficType = trafficType;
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

    public Long getUniqUsersCount() {
        return uniqUsersCount;
    }

    public void setUniqUsersCount(Long uniqUsersCount) {
        this.uniqUsersCount = uniqUsersCount;
    }

    public Long getUniqMacsCount() {
        return uniqMacsCount;
    }

    public void setUniqMacsCount(Long uniqMacsCount) {
        this.uniqMacsCount = uniqMacsCount;
    }
}
