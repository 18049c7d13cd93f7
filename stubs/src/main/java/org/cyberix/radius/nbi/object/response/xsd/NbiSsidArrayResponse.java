// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiSsidArrayResponse extends NbiResponse {
    private NbiSsidArray ssids;

    public NbiSsidArray getSsids() {
        return ssids;
    }

    public void setSsids(NbiSsidArray ssids) {
        this.ssids = ssids;
    }
}
