// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.math.BigInteger;
import javax.xml.datatype.XMLGregorianCalendar;

public class NbiAcct {
    private String username;
    private String domain;
    private String userMAC;
    private String framedAddress;
    private String nasIP;
    private String nasDomain;
    private String sessionId;
    private String uniqueId;
    private String nasMac;
    private XMLGregorianCalendar startTime;
    private XMLGregorianCalendar stopTime;
    private BigInteger inputOctets;
    private BigInteger outputOctets;
    private BigInteger sessionTime;
    private BigInteger outputPacketLost;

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

    public String getUserMAC() {
        return userMAC;
    }

    public void setUserMAC(String userMAC) {
        this.userMAC = userMAC;
    }

    public String getFramedAddress() {
        return framedAddress;
    }

    public void setFramedAddress(String framedAddress) {
        this.framedAddress = framedAddress;
    }

    public String getNasIP() {
        return nasIP;
    }

    public void setNasIP(String nasIP) {
        this.nasIP = nasIP;
    }

    public String getNasDomain() {
        return nasDomain;
    }

    public void setNasDomain(String nasDomain) {
        this.nasDomain = nasDomain;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNasMac() {
        return nasMac;
    }

    public void setNasMac(String nasMac) {
        this.nasMac = nasMac;
    }

    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    public void setStartTime(XMLGregorianCalendar startTime) {
        this.startTime = startTime;
    }

    public XMLGregorianCalendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(XMLGregorianCalendar stopTime) {
        this.stopTime = stopTime;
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

    public BigInteger getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(BigInteger sessionTime) {
        this.sessionTime = sessionTime;
    }

    public BigInteger getOutputPacketLost() {
        return outputPacketLost;
    }

    public void setOutputPacketLost(BigInteger outputPacketLost) {
        this.outputPacketLost = outputPacketLost;
    }
}
