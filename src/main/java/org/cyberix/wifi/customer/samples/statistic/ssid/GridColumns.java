/*
 * Column ids for the SSID group grid, also used as caption-key suffixes and bean property ids.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

/**
 * SSID grid columns enum.
 */
public enum GridColumns {
    ssidName,
    ssidDomain,
    bytesIn,
    bytesOut,
    connectionsCount,
    uniqMacCount,
    uniqUsersCount,
    activeAPs
}
