/*
 * Base of the logged user events. The constructor fixes the message and the user without checking
 * them, so either may be null. Each subclass names its Action, so a listener can read all three
 * from any event.
 */
package org.cyberix.wifi.customer.eventbus.events;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;

/**
 * A user action for the event log: its message, the acting user and, from the subclass, the action.
 */
public abstract class BaseEvent extends Event {
    private final String message;
    private final UserInfo currentUser;

    protected BaseEvent(String message, UserInfo currentUser) {
        this.message = message;
        this.currentUser = currentUser;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public abstract Action getAction();
}
