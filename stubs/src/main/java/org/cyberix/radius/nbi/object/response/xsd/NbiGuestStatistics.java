// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.math.BigInteger;

public class NbiGuestStatistics extends NbiResponse {
    private Long online;
    private BigInteger upstreamTraffic;
    private BigInteger downstreamTraffic;

    public Long getOnline() {
        return online;
    }

    public void setOnline(Long online) {
        this.online = online;
    }

    public BigInteger getUpstreamTraffic() {
        return upstreamTraffic;
    }

    public void setUpstreamTraffic(BigInteger upstreamTraffic) {
        this.upstreamTraffic = upstreamTraffic;
    }

    public BigInteger getDownstreamTraffic() {
        return downstreamTraffic;
    }

    public void setDownstreamTraffic(BigInteger downstreamTraffic) {
        this.downstreamTraffic = downstreamTraffic;
    }
}
