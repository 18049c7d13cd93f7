// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import javax.xml.datatype.XMLGregorianCalendar;

public class NbiRadiusUserMacExpiresInfo {
    private String username;
    private String domain;
    private String mac;
    private XMLGregorianCalendar lastActivityTime;
    private XMLGregorianCalendar expiresTime;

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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public XMLGregorianCalendar getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(XMLGregorianCalendar lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public XMLGregorianCalendar getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(XMLGregorianCalendar expiresTime) {
        this.expiresTime = expiresTime;
    }
}
