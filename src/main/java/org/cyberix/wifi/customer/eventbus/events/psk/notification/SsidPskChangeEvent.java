/*
 * Immutable event naming the users to notify about a new pre-shared key for one SSID and domain,
 * together with the new key itself, all set once in the constructor.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.notification;

import java.util.List;

import lombok.Getter;

import org.cyberix.wifi.customer.eventbus.events.Event;

@Getter
public class SsidPskChangeEvent extends Event {
    /**
     * Stored as passed and iterated by the listener in its given order.
     */
    private final List<String> userList;

    private final String ssid;
    private final String domain;
    private final String password;

    public SsidPskChangeEvent(List<String> userList, String ssid, String domain, String password) {
        this.userList = userList;
        this.ssid = ssid;
        this.domain = domain;
        this.password = password;
    }
}
