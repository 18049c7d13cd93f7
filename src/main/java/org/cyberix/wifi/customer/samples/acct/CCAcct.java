/*
 * Serializable, cloneable bean holding one accounting session for a grid: user identity, NAS data,
 * start and stop times, traffic counters, session identifiers and lost output packets. It is
 * filled either through setters or by the constructor that copies an NbiAcct response object.
 * Times are kept as display strings rather than dates, while traffic, session time and packet loss
 * stay as BigInteger. Five fields carry @GridProperty.
 */
package org.cyberix.wifi.customer.samples.acct;

import java.io.Serializable;
import java.math.BigInteger;

import org.cyberix.radius.nbi.object.response.xsd.NbiAcct;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.annotations.GridProperty;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Query data to grid
 *
 */

public class CCAcct implements Serializable, Cloneable
{

    public CCAcct ()
    {}

    /**
     * Copies the NBI record field by field, with the NBI framed address stored as userIP; absent
     * start or stop times stay null instead of being formatted.
     */
    public CCAcct (NbiAcct fromNbi) {// создаем копию на основе nbi модельки
        username   = fromNbi.getUsername();
        domain = fromNbi.getDomain();
        userMAC  = fromNbi.getUserMAC();
        userIP = fromNbi.getFramedAddress();
        nasIP = fromNbi.getNasIP();
        nasDomain = fromNbi.getNasDomain();
        if (fromNbi.getStartTime() != null) {
            // TimeTools turns the XML calendar into a Date, and Convert.getTableDateTime turns
            // that into the table's date-time text.
            startTime = Convert.getTableDateTime(TimeTools.toDate(fromNbi.getStartTime()));
        } else {
            startTime = null;
        }
        if (fromNbi.getStopTime() != null) {
            stopTime = Convert.getTableDateTime(TimeTools.toDate(fromNbi.getStopTime()));
        } else {
            stopTime = null;
        }
        inputOctets = fromNbi.getInputOctets();
        outputOctets = fromNbi.getOutputOctets();
        sessionId = fromNbi.getSessionId();
        uniqueId = fromNbi.getUniqueId();
        sessionTime = fromNbi.getSessionTime();
        nasMac = fromNbi.getNasMac();
        outputPacketLost  = fromNbi.getOutputPacketLost();
    }

    /**
     * Short form with only id, name, domain, nasIP and nasDomain; traffic, times and MAC addresses
     * are left out.
     */
    @Override
	public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("[ User : id = ");
        result.append(getUniqueId());
        result.append("; name = ");
        result.append(getUsername());
        result.append("; domain = ");
        result.append(getDomain());
        result.append("; nasIP = ");
        result.append(getNasIP());
        result.append("; nasDomain = ");
        result.append(getNasDomain());
        result.append(" ]");

        return result.toString();
    }


    /**
     * Shallow copy through Object.clone; every field is a String or BigInteger, both immutable, so
     * original and copy share no mutable state. The class implements Cloneable, so
     * CloneNotSupportedException cannot occur and is rethrown as an AssertionError.
     */
    @Override
	public CCAcct clone() {
        try {
            return (CCAcct) super.clone();
        } catch (CloneNotSupportedException exp) {
            throw new AssertionError(exp);
        }
    }

    @GridProperty
    private String  username;

    @GridProperty
    private String domain;

    private String  userMAC;

    private String  userIP;

    private String nasIP;

    private String nasDomain;

    /**
     * Formatted table text rather than a timestamp, as is stopTime; each is null when the source
     * record had none.
     */
    private String startTime;

    private String stopTime;

    /**
     * Raw octet counts as copied from the source, kept unformatted.
     */
    @GridProperty
    private BigInteger inputOctets;

    @GridProperty
    private BigInteger outputOctets;

    private String sessionId;

    private String uniqueId;

    @GridProperty
    private BigInteger sessionTime;

    private String nasMac;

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

    public String getUserIP() {
        return userIP;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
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

    public BigInteger getOutputPacketLost() {
        return outputPacketLost;
    }

    public void setOutputPacketLost(BigInteger outputPacketLost) {
        this.outputPacketLost = outputPacketLost;
    }

    public String getNasMac() {
        return nasMac;
    }

    public void setNasMac(String nasMac) {
        this.nasMac = nasMac;
    }

    public BigInteger getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(BigInteger sessionTime) {
        this.sessionTime = sessionTime;
    }

}
