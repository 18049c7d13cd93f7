/*
 * Collects notification events delivered by an MBassador bus into one in-memory store shared by
 * the whole process. Each event gets an increasing id, so the panel can list all events or fetch
 * one back by id. Entries drop out ten minutes after being stored, so both lookups can miss older
 * events.
 */
package org.cyberix.wifi.customer.samples.notification;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Strong references make the bus itself keep this listener reachable.
 */
@Listener(references = References.Strong)
public final class NotificationCollector {

    private final AtomicLong nextId = new AtomicLong(0);
    private final Cache<Long, ClientViewNotificationEvent> items = CacheBuilder.newBuilder().
            expireAfterWrite(10L, TimeUnit.MINUTES).
            build();

    @Handler
    public void collectNotifications(final ClientViewNotificationEvent item) {
        // The counter starts at 0 and is incremented before use, so ids start at 1. The id is
        // written into the event so a grid row can later be mapped back to it.
        long id = nextId.incrementAndGet();
        item.setId(id);
        items.put(id, item);
    }

    /**
     * The user argument is not used, so every caller gets every stored event.
     */
    public Collection<ClientViewNotificationEvent> getItems(final UserInfo userInfo) {
        return items.asMap().values();
    }

    public ClientViewNotificationEvent getItem(final Long id) {
        return items.getIfPresent(id);
    }

    public static NotificationCollector getInstance() {
        return NotificationCollectorHolder.INSTANCE;
    }

    private NotificationCollector() {
    }

    private static final class NotificationCollectorHolder {
        private static final NotificationCollector INSTANCE = new NotificationCollector();
    }
}
