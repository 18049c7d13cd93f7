/*
 * Carries a notification for a client view: its type, date, arguments and target username, which
 * is kept in the inherited Event field.
 */
package org.cyberix.wifi.customer.eventbus.events;

import java.util.Date;

import org.cyberix.wifi.customer.samples.notification.NotificationType;

public class ClientViewNotificationEvent extends Event {
    /**
     * The only mutable field; it stays 0 until setId is called after construction.
     */
    private long id;
    private final Date date;
    private final NotificationType type;
    private final Object[] args;

    public ClientViewNotificationEvent(NotificationType type, Date date, String username, Object... args) {
        this.type = type;
        this.date = date;
        this.username = username;
        // The varargs array is stored by reference, so callers passing an explicit array share it
        // with this event.
        this.args = args;
    }

    public NotificationType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }
}
