/*
 * Base listener that notifies one changed user per event. It asks every password-changed notifier
 * to send to the user and combines their success flags. It returns a result holding that flag and
 * the user's operator phone and e-mail notify settings. The class has no Spring annotation and
 * does not subscribe itself. Subclasses supply the notifiers and the response log listener through
 * the package-private constructor.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.List;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.notifier.SystemUserPasswordChangedNotifier;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;

@Listener(references = References.Strong)
public class UserChangedListener {

    /**
     * Shared with subclasses, which write their summary lines through it.
     */
    protected final Logger logger = Log.L;
    /**
     * Handed to each notifier so it can record how its send went.
     */
    private final WifiUserNotificationErrorResponseLogListener WIFI_USER_ERROR_LISTENER;
    protected final List<SystemUserPasswordChangedNotifier> passwordChangedNotifiers;

    UserChangedListener(List<SystemUserPasswordChangedNotifier> passwordChangedNotifiers,
                        WifiUserNotificationErrorResponseLogListener logListener) {
        this.WIFI_USER_ERROR_LISTENER = logListener;
        this.passwordChangedNotifiers = passwordChangedNotifiers;
    }

    @Handler
    public void listen(NotifyUserEvent notifyUserEvent) throws CyberixException {
        // The result is dropped here; only subclass callers use it.
        notifyUserChanged(notifyUserEvent);
    }

    protected NotifyOperatorCreatorEvent notifyUserChanged(NotifyUserEvent notifyUserEvent) {
        User user = notifyUserEvent.getUser();
        boolean isUserNotified = false;
        for (SystemUserPasswordChangedNotifier notifier : passwordChangedNotifiers) {
            // The non-short-circuit |= calls every notifier even after one has succeeded, and the
            // flag is true if any returned true. Example: false, true, false gives true. An empty
            // notifier list gives false.
            isUserNotified |= notifier.sendNotifyUser(notifyUserEvent, WIFI_USER_ERROR_LISTENER);
        }
        return new NotifyOperatorCreatorEvent(isUserNotified, user.isOperatorPhoneNotify(), user.isOperatorEmailNotify());
    }
}
