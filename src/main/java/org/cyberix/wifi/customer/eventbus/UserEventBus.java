/*
 * Provides one lazily built MBassador bus for Event objects, which registers a publication error
 * handler and subscribes three listeners when it is constructed.
 */
package org.cyberix.wifi.customer.eventbus;

import net.engio.mbassy.bus.MBassador;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.eventbus.events.Event;
import org.cyberix.wifi.customer.eventbus.listeners.NotificationEventListener;
import org.cyberix.wifi.customer.eventbus.listeners.UserEventListener;
import org.cyberix.wifi.customer.samples.notification.NotificationCollector;

public final class UserEventBus extends MBassador<Event> {

    private UserEventBus() {
        super(new PublicationsErrorHandler());
        // The bean lookup runs inside the constructor, so the Spring context must already be
        // available on the first getInstance call.
        subscribe(SpringApplicationContextProvider.getBean(UserEventListener.class));
        subscribe(new NotificationEventListener());
        subscribe(NotificationCollector.getInstance());
    }

    public static UserEventBus getInstance() {
        return UserEventBusHolder.INSTANCE;
    }

    private static class UserEventBusHolder {

        /**
         * The JVM runs this initializer once, on the first getInstance call.
         */
        private static final UserEventBus INSTANCE = new UserEventBus();

    }
}
