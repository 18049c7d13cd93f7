// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

public class NbiApDeviceItem {
    private String name;
    private String domain;
    private String ip;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
