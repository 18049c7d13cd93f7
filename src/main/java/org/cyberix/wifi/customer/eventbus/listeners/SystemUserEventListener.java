/*
 * Handles a batch notification for system users. Each per-user event in the batch goes through the
 * inherited single-event notifyUserChanged, which gives one result per user. When the batch type
 * is a password change, all results are also handed to every injected password-changed notifier.
 * Finally it logs how many users were notified out of the batch. The bus reference is kept so the
 * bean can unsubscribe itself when the container destroys it.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.notifier.SystemUserPasswordChangedNotifier;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Listener(references = References.Strong)
@Component
public class SystemUserEventListener extends UserChangedListener {

    /**
     * Arguments are the count of notified users, then the batch size.
     */
    private static final String NOTIFY_LOG = "Notified %d users from %d";
    private final StaticEventBus userEventBus;

    @Autowired
    public SystemUserEventListener(StaticEventBus userEventBus,
                                   List<SystemUserPasswordChangedNotifier> notifiers,
                                   WifiUserNotificationErrorResponseLogListener logListener) {
        // The parent stores the notifiers and the log listener, and this class reuses them through
        // the inherited fields.
        super(notifiers, logListener);
        this.userEventBus = userEventBus;
        userEventBus.subscribe(this);
    }

    @Handler
    public void listen(NotifySystemUserEvent notifySystemUserEvent) throws CyberixException {
        List<NotifyUserEvent> notifyUserChangeEvents = notifySystemUserEvent.getUserEvents();
        // The stream map and collect to a list keep input order, so the i-th result belongs to the
        // i-th user event.
        List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents = notifyUserChanged(notifyUserChangeEvents);
        // Putting the constant first means a null notification type skips the password step
        // instead of throwing.
        if (NotifType.USER_PWD_CHANGE.equals(notifySystemUserEvent.getNotifType())) {
            notifySystemUserPasswordChanged(notifySystemUserEvent, notifyOperatorCreatorEvents);
        }
        // Example: three results with flags true, false, true give notified = 2, logged as
        // "Notified 2 users from 3". An empty batch logs 0 from 0.
        long notified = notifyOperatorCreatorEvents.stream()
              .filter(NotifyOperatorCreatorEvent::isUserNotified)
              .count();
        logger.info(NOTIFY_LOG, notified, notifyOperatorCreatorEvents.size());
    }

    /**
     * Overloads the parent's single-event method and applies it to each event in the list.
     */
    protected List<NotifyOperatorCreatorEvent> notifyUserChanged(List<NotifyUserEvent> notifyUserChangeEvents) {
        return notifyUserChangeEvents.stream()
              .map(this::notifyUserChanged)
              .collect(Collectors.toList());
    }

    private void notifySystemUserPasswordChanged(NotifySystemUserEvent notifySystemUserEvent,
                                                 List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents)
          throws CyberixException {
        // Notifiers run in list order. A CyberixException from one stops the rest and skips the
        // summary log.
        for (SystemUserPasswordChangedNotifier notifier : passwordChangedNotifiers) {
            notifier.notifySystemUserPasswordChanged(notifySystemUserEvent, notifyOperatorCreatorEvents);
        }
    }

    @PreDestroy
    void unsubscribe() {
        // Paired with the constructor's subscribe, so the bus drops this listener when Spring
        // destroys the bean.
        userEventBus.unsubscribe(this);
    }
}
