/*
 * Holds one row of the top-active-users ranking: a position, a user name and domain, three exact
 * octet counters and three averaged octet figures. The string constants name the bean properties.
 * The grid finds its columns by these names and orders them by FIELDS, so each constant must match
 * its getter's property name (getOctetsIn gives "octetsIn"). The constructor sets every field and
 * checks nothing, so any field may be null, and the setters let callers change a row afterwards.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ActiveUserItem {
    /**
     * These are property names, not captions: renaming a getter without its constant makes
     * grid.getColumn miss the column.
     */
    public static final String TOP_POSITION = "topPosition";
    public static final String USERNAME = "username";
    public static final String DOMAIN = "domain";

    public static final String OCTETS_TOTAL = "octetsTotal";
    public static final String OCTETS_IN = "octetsIn";
    public static final String OCTETS_OUT = "octetsOut";

    public static final String OCTETS_TOTAL_AVG = "octetsTotalAvg";
    public static final String OCTETS_IN_AVG = "octetsInAvg";
    public static final String OCTETS_OUT_AVG = "octetsOutAvg";

    /**
     * Fixes the left-to-right column order passed to setColumnOrder. TOP_POSITION comes first, so
     * the single frozen column is the position.
     */
    public static final String[] FIELDS = new String[] { TOP_POSITION, USERNAME, DOMAIN, OCTETS_TOTAL, OCTETS_IN, OCTETS_OUT, OCTETS_TOTAL_AVG, OCTETS_IN_AVG, OCTETS_OUT_AVG };

    private Long topPosition;
    private String username;
    private String domain;

    /**
     * BigInteger keeps octet totals exact with no upper limit, unlike long.
     */
    private BigInteger octetsTotal;
    private BigInteger octetsIn;
    private BigInteger octetsOut;

    /**
     * The grid shows these averages through BigDecimalBytesToStringConverter set to hours.
     */
    private BigDecimal octetsTotalAvg;
    private BigDecimal octetsInAvg;
    private BigDecimal octetsOutAvg;

    /**
     * Parameters come in the same order as FIELDS. Values are stored as given, with no null
     * checks.
     */
    public ActiveUserItem(Long topPosition,
                          String username,
                          String domain,
                          BigInteger octetsTotal,
                          BigInteger octetsIn,
                          BigInteger octetsOut,
                          BigDecimal octetsTotalAvg,
                          BigDecimal octetsInAvg,
                          BigDecimal octetsOutAvg) {

        this.topPosition = topPosition;
        this.username = username;
        this.domain = domain;
        this.octetsTotal = octetsTotal;
        this.octetsIn = octetsIn;
        this.octetsOut = octetsOut;
        this.octetsTotalAvg = octetsTotalAvg;
        this.octetsInAvg = octetsInAvg;
        this.octetsOutAvg = octetsOutAvg;
    }

    public Long getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(Long topPosition) {
        this.topPosition = topPosition;
    }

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

    public BigInteger getOctetsTotal() {
        return octetsTotal;
    }

    public void setOctetsTotal(BigInteger octetsTotal) {
        this.octetsTotal = octetsTotal;
    }

    public BigInteger getOctetsIn() {
        return octetsIn;
    }

    public void setOctetsIn(BigInteger octetsIn) {
        this.octetsIn = octetsIn;
    }

    public BigInteger getOctetsOut() {
        return octetsOut;
    }

    public void setOctetsOut(BigInteger octetsOut) {
        this.octetsOut = octetsOut;
    }

    public BigDecimal getOctetsTotalAvg() {
        return octetsTotalAvg;
    }

    public void setOctetsTotalAvg(BigDecimal octetsTotalAvg) {
        this.octetsTotalAvg = octetsTotalAvg;
    }

    public BigDecimal getOctetsInAvg() {
        return octetsInAvg;
    }

    public void setOctetsInAvg(BigDecimal octetsInAvg) {
        this.octetsInAvg = octetsInAvg;
    }

    public BigDecimal getOctetsOutAvg() {
        return octetsOutAvg;
    }

    public void setOctetsOutAvg(BigDecimal octetsOutAvg) {
        this.octetsOutAvg = octetsOutAvg;
    }

    /**
     * Strings are quoted and numbers are not. Null fields print as "null".
     */
    @Override
    public String toString() {
        return "ActiveUserItem{" +
                "topPosition=" + topPosition +
                ", username='" + username + '\'' +
                ", domain='" + domain + '\'' +
                ", octetsTotal=" + octetsTotal +
                ", octetsIn=" + octetsIn +
                ", octetsOut=" + octetsOut +
                ", octetsTotalAvg=" + octetsTotalAvg +
                ", octetsInAvg=" + octetsInAvg +
                ", octetsOutAvg=" + octetsOutAvg +
                '}';
    }
}
