/*
 * Reacts to SSID pre-shared key changes published on the shared StaticEventBus. For each user
 * named in the event it looks up that user's attribute list and hands it, with the SSID, domain
 * and new key, to every injected sender. The object subscribes itself in its constructor and
 * unsubscribes before the Spring bean is destroyed, so the bus holds it only for the bean's
 * lifetime. A failed lookup is logged and skips that user without stopping the loop.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.listeners;

import java.util.List;
import java.util.Optional;

import javax.annotation.PreDestroy;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.Notification;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.psk.notification.SsidPskChangeEvent;
import org.cyberix.wifi.customer.eventbus.events.psk.senders.SsidPskGenericSender;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Strong references make the bus keep this listener alive between the subscribe and unsubscribe
 * calls rather than letting it be collected.
 */
@Listener(references = References.Strong)
@Component
public class SsidPskChangeListener {
    private final List<SsidPskGenericSender> senders;
    private static final Logger LOGGER = Log.SCHEDULER;

    private final StaticEventBus userEventBus;

    @Autowired
    public SsidPskChangeListener(StaticEventBus userEventBus, List<SsidPskGenericSender> senders) {
        this.userEventBus = userEventBus;
        // Subscribing here registers every instance the container builds at once; the @PreDestroy
        // method below undoes it.
        userEventBus.subscribe(this);
        this.senders = senders;
    }

    @Handler
    public void listen(SsidPskChangeEvent event) {
        List<String> userList = event.getUserList();
        for (String userName : userList) {
            // Any exception from the lookup is captured into the Result instead of propagating, so
            // one bad user name cannot abort notifications for the remaining users.
            Result<List<NbiAttr>, Throwable> authUserAttributes = ThrowingSupplier.wrapThrowable(() -> Notification.getAuthUserAttributesByName(userName));
            // An error is logged, then turned into an empty Optional, so the sender block runs
            // only when attributes were actually fetched.
            authUserAttributes
                    .doOnError(throwable -> LOGGER.error("Can't get user info for user: %s. Details: %s".formatted(userName, throwable.getMessage())))
                    .mapValue(Optional::of).onErrorReturn(Optional::empty)
                    .ifPresent(nbiAttrs -> {
                        // Each sender decides for itself whether to act; with the three senders
                        // shown, a user gets an email plus exactly one of the two SMS kinds,
                        // chosen by the templated-SMS enabled flag.
                        for (SsidPskGenericSender sender : senders) {
                            sender.notifySystemUser(userName,
                                    event.getSsid(),
                                    event.getDomain(),
                                    event.getPassword(),
                                    nbiAttrs,
                                    NotifType.SSID_PSK_CHANGER);
                        }
                    });
        }
        // Runs once per event, after every user has been tried, whether or not the lookups
        // succeeded.
        LOGGER.info("Successfully changed WPA pre-shared key on SSID %s@%s", event.getSsid(), event.getDomain());
    }

    /**
     * Called by Spring before the bean is destroyed so the bus stops delivering events to this
     * instance.
     */
    @PreDestroy
    void unsubscribe() {
        userEventBus.unsubscribe(this);
    }
}
