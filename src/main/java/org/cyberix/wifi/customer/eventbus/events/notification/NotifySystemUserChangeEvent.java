/*
 * Immutable event carrying a UserInfo, two string values and two flags, all set once in the
 * constructor and exposed only through Lombok getters.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import lombok.Getter;

import org.cyberix.wifi.customer.eventbus.events.Event;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

@Getter
public class NotifySystemUserChangeEvent extends Event {

    private final UserInfo user;
    private final String link;
    private final String wifiCabUrl;
    private final boolean ssoUser;
    private final boolean newUser;

    /**
     * No argument is checked, so a null user or null strings reach whoever reads the getters
     * unchanged.
     */
    public NotifySystemUserChangeEvent(UserInfo user, String link, String wifiCabUrl, boolean ssoUser, boolean newUser) {
        this.user = user;
        this.link = link;
        this.wifiCabUrl = wifiCabUrl;
        this.ssoUser = ssoUser;
        this.newUser = newUser;
    }
}
