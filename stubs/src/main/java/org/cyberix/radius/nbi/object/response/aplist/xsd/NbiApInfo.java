// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

public class NbiApInfo {
    private String name;
    private String domain;
    private NbiApSsidList ssids;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public NbiApSsidList getSsids() {
        return ssids;
    }

    public void setSsids(NbiApSsidList ssids) {
        this.ssids = ssids;
    }
}
