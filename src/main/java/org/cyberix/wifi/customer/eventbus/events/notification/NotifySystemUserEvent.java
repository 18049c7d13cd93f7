/*
 * Event tied to one SSID, domain and system user with a notification type; it also owns a mutable
 * list of per-user events that callers fill after construction through getUserEvents.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;

import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.eventbus.events.Event;

@Getter
public class NotifySystemUserEvent extends Event {

    private final String ssid;
    private final String domain;
    private final String systemUser;
    private final NotifType notifType;
    /**
     * Lombok's getter is suppressed so the list is exposed only under the name getUserEvents.
     */
    @Getter(AccessLevel.NONE)
    private final List<NotifyUserEvent> userChangeEvents;

    public NotifySystemUserEvent(String ssid,
                                 String domain,
                                 String systemUser,
                                 NotifType notifType) {
        super();
        this.notifType = notifType;
        this.ssid = ssid;
        this.domain = domain;
        this.systemUser = systemUser;
        this.userChangeEvents = new ArrayList<>();
    }

    /**
     * Returns the live list itself, so additions made by one caller are seen by every later reader
     * of this event.
     */
    public List<NotifyUserEvent> getUserEvents() {
        return userChangeEvents;
    }
}
