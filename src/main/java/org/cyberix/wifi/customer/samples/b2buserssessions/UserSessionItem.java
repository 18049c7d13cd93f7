/*
 * A mutable bean for one user session: who connected (login, MAC, IP), through which access point
 * domain, SSID and NAS MAC and IP, when, for how long, and how many octets went in and out. The
 * string constants name its bean properties, and FIELDS lists them in a fixed order. Three
 * properties are computed by their getters from sessionTime and the octet counters, so what their
 * setters store is not what is read back.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;

public class UserSessionItem {

    public static final String USERNAME = "username";
    public static final String USER_MAC = "userMac";
    public static final String USER_IP = "userIp";
    public static final String AP_DOMAIN = "apDomain";
    public static final String SSID = "ssid";
    public static final String NAS_MAC = "nasMac";
    public static final String NAS_IP = "nasIp";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String SESSION_TIME = "sessionTime";
    public static final String SESSION_TIME_IN_SEC = "sessionTimeInSec";
    public static final String INPUT_OCTETS = "inputOctets";
    public static final String ELEMENTARY_INPUT_OCTETS = "elementaryInputOctets";
    public static final String OUTPUT_OCTETS = "outputOctets";
    public static final String ELEMENTARY_OUTPUT_OCTETS = "elementaryOutputOctets";

    /**
     * Holds all fifteen property names, from username to elementaryOutputOctets, in one fixed
     * order; each has a getter in this class.
     */
    public static final String[] FIELDS = {
            UserSessionItem.USERNAME,
            UserSessionItem.USER_MAC,
            UserSessionItem.USER_IP,
            UserSessionItem.AP_DOMAIN,
            UserSessionItem.SSID,
            UserSessionItem.NAS_MAC,
            UserSessionItem.NAS_IP,
            UserSessionItem.START_TIME,
            UserSessionItem.END_TIME,
            UserSessionItem.SESSION_TIME,
            UserSessionItem.SESSION_TIME_IN_SEC,
            UserSessionItem.INPUT_OCTETS,
            UserSessionItem.ELEMENTARY_INPUT_OCTETS,
            UserSessionItem.OUTPUT_OCTETS,
            UserSessionItem.ELEMENTARY_OUTPUT_OCTETS
    };

    private String username;
    private String userMac;
    private String userIp;
    private String apDomain;
    private String ssid;
    private String nasMac;
    private String nasIp;
    /**
     * Start, end and duration are set independently; nothing here derives sessionTime from the two
     * instants, so callers keep them consistent.
     */
    private Instant startTime;
    private Instant endTime;
    private Duration sessionTime;
    private String sessionTimeInSec;
    /**
     * BigInteger counters cannot overflow however large the traffic total.
     */
    private BigInteger inputOctets;
    private String elementaryInputOctets;
    private BigInteger outputOctets;
    private String elementaryOutputOctets;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserMac() {
        return userMac;
    }

    public void setUserMac(String userMac) {
        this.userMac = userMac;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getApDomain() {
        return apDomain;
    }

    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getNasMac() {
        return nasMac;
    }

    public void setNasMac(String nasMac) {
        this.nasMac = nasMac;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public Duration getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(Duration sessionTime) {
        this.sessionTime = sessionTime;
    }

    /**
     * Computed from sessionTime, not from the field set by setSessionTimeInSec: a 1 h 2 min 5 s
     * session gives '3725', and fractions of a second are dropped. Throws NullPointerException
     * when sessionTime is null.
     */
    public String getSessionTimeInSec() {
        return String.valueOf(sessionTime.getSeconds());
    }

    public void setSessionTimeInSec(String sessionTimeInSec) {
        this.sessionTimeInSec = sessionTimeInSec;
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

    /**
     * Decimal text of inputOctets, e.g. 1500 gives '1500', whatever setElementaryInputOctets
     * stored; throws NullPointerException when inputOctets is null.
     */
    public String getElementaryInputOctets() {
        return inputOctets.toString();
    }

    public void setElementaryInputOctets(String elementaryInputOctets) {
        this.elementaryInputOctets = elementaryInputOctets;
    }

    /**
     * Same as the input side, built from outputOctets.
     */
    public String getElementaryOutputOctets() {
        return outputOctets.toString();
    }

    public void setElementaryOutputOctets(String elementaryOutputOctets) {
        this.elementaryOutputOctets = elementaryOutputOctets;
    }

    /**
     * Prints only the stored fields; the derived strings are left out, so it works with a null
     * duration or null counters, which print as 'null'.
     */
    @Override
    public String toString() {
        return "UserSessionItem{" +
                "username='" + username + '\'' +
                ", userMac='" + userMac + '\'' +
                ", userIp='" + userIp + '\'' +
                ", apDomain='" + apDomain + '\'' +
                ", ssid='" + ssid + '\'' +
                ", nasMac='" + nasMac + '\'' +
                ", nasIp='" + nasIp + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", sessionTime=" + sessionTime +
                ", inputOctets=" + inputOctets +
                ", outputOctets=" + outputOctets +
                '}';
    }
}
