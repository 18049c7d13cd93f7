// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;

public class NbiLocationSubnetProfileBonnie {
    private String apId;
    private String nasIp;
    private NbiNameDomain apName;

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public NbiNameDomain getApName() {
        return apName;
    }

    public void setApName(NbiNameDomain apName) {
        this.apName = apName;
    }
}
