package org.cyberix.wifi.customer.eventbus.events;

/**
 * Root type of every message on the buses, holding a username that subclasses assign directly.
 */
public abstract class Event {
    protected String username;

    public String getUsername() {
        return username;
    }
}
