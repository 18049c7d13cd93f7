/*
 * Provides one application-wide MBassador bus for Event messages, created on the first getInstance
 * call. It is configured for synchronous publish-subscribe plus asynchronous handler invocation
 * and message dispatch, and NotificationCollector is subscribed while it is built. It also creates
 * separate synchronous per-user buses. Both kinds of bus report handler errors through
 * PublicationsErrorHandler.
 */
package org.cyberix.wifi.customer.eventbus;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.SyncMessageBus;
import net.engio.mbassy.bus.config.BusConfiguration;
import net.engio.mbassy.bus.config.Feature;

import org.cyberix.wifi.customer.eventbus.events.Event;
import org.cyberix.wifi.customer.samples.notification.NotificationCollector;

public final class StaticEventBus extends MBassador<Event> {

    private static final Feature.AsynchronousHandlerInvocation
            ASYNCHRONOUS_HANDLER_INVOCATION = Feature.AsynchronousHandlerInvocation.Default(0, 1);
    public static final Feature.AsynchronousMessageDispatch
            ASYNCHRONOUS_MESSAGE_DISPATCH = Feature.AsynchronousMessageDispatch.Default();

    private StaticEventBus() {
        super(new BusConfiguration()
                .addFeature(Feature.SyncPubSub.Default())
                .addFeature(ASYNCHRONOUS_HANDLER_INVOCATION)
                .addFeature(ASYNCHRONOUS_MESSAGE_DISPATCH)
                .addPublicationErrorHandler(new PublicationsErrorHandler()));

        // Subscribing inside the constructor means NotificationCollector receives messages from
        // the very first publication on the shared bus.
        subscribe(NotificationCollector.getInstance());
    }

    public static StaticEventBus getInstance() {
        return StaticEventBusHolder.INSTANCE;
    }

    /**
     * The holder class is initialized, and the bus built, only when getInstance first reads
     * INSTANCE, and JVM class-initialization rules make this thread-safe.
     */
    private static final class StaticEventBusHolder {
        private static final StaticEventBus INSTANCE = new StaticEventBus();
    }

    public static class UserEventBus extends SyncMessageBus<Event> {
        public UserEventBus() {
            super(new PublicationsErrorHandler());
        }
    }

    /**
     * Each call returns a new, independent synchronous bus that uses no state of this shared
     * instance, and the caller owns it.
     */
    public UserEventBus createUserEventBus() {
        return new UserEventBus();
    }
}
