/*
 * Plain data holder: Lombok generates a getter and setter for every field, including children,
 * which the hierarchical grid reads to build the tree. Which fields a row fills depends on its
 * kind; the second group belongs to SSID rows.
 */
package org.cyberix.wifi.customer.samples.apinfo2;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.cyberix.wifi.customer.component.grid.hierarchical.HierarchicalObj;

/**
 * Row of the AP info grid: an access point, or (ssidRecord) one SSID of its parent access point.
 * The SSID rows of an access point are its children; an SSID row has none (null).
 */
@Getter
@Setter
public class ApInfoExt implements HierarchicalObj<ApInfoExt> {
    private boolean ssidRecord;

    private String apName;
    private String apDomain;
    private String apMac;
    private String type;
    private String ip;
    private String fwVersion;
    private String state;
    /**
     * Kept as an enum, so the grid can style a row by its availability rather than by free text.
     */
    private ApAvailability availability;
    /** Uptime in seconds. */
    private Long workTime;
    private String fullName;
    private String actNumber;
    private String city;
    private String street;
    private String house;
    private String building;
    private String floor;
    private String office;

    private String ssidName;
    private String ssidDomain;
    /**
     * Boxed, so besides up and down it can be null when the state is unknown.
     */
    private Boolean vapUp;
    private String ssidSecurity;
    private String ssidFreq;
    private String ssidPortal;
    private String ssidPortalTariffs;

    private Collection<ApInfoExt> children;
}
