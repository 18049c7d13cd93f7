/*
 * Declares its own username field, which hides Event.username; getUsername is overridden to return
 * it, and the inherited field stays null.
 */
package org.cyberix.wifi.customer.eventbus.events;

public class SessionOpenEvent extends Event {
    private final String username;

    public SessionOpenEvent(String username) {
        this.username = username;
    }

    @Override
    public String getUsername() {
        return username;
    }
}
