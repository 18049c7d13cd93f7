/*
 * Immutable carrier of three notification flags, set once in the constructor and read through
 * Lombok-generated getters; unlike the other events here it does not extend Event.
 */
package org.cyberix.wifi.customer.eventbus.events.notification;

import lombok.Getter;

@Getter
public class NotifyOperatorCreatorEvent {

    private final boolean userNotified;
    private final boolean phoneNotify;
    private final boolean emailNotify;

    public NotifyOperatorCreatorEvent(boolean userNotified, boolean phoneNotify, boolean emailNotify) {
        this.userNotified = userNotified;
        this.phoneNotify = phoneNotify;
        this.emailNotify = emailNotify;
    }


}
