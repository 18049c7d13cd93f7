/*
 * Runs the shared flow that tells a system user a password change was sent to the users it
 * created, while channel subclasses supply the template, the gate and the actual send.
 * notifySystemUserPasswordChanged counts how many operator-creator events were notified, builds
 * placeholder replacements and picks the template key, then calls notify. notify asks the subclass
 * gate, looks up the system user's attributes and hands everything to sendNotification, logging
 * the decision and the result at debug level. sendNotifyUser is a separate per-user entry point
 * that each subclass implements. The logger and error listener are set once in the constructor and
 * used by all subclasses.
 */
package org.cyberix.wifi.customer.eventbus.listeners.notifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.Notification;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.SystemUserNotificationErrorResponseLogListener;
import org.cyberix.wifi.customer.eventbus.listeners.WifiUserNotificationErrorResponseLogListener;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerNotificationType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.settings.Setting;

public abstract class SystemUserPasswordChangedNotifier {

    /**
     * Placeholders filled by getTemplateReplacements; the templated subclass takes its placeholder
     * names from configuration instead.
     */
    protected static final String TEMPLATE_KEY_SSID = "%ssid%";
    protected static final String TEMPLATE_KEY_DOMAIN = "%domain%";
    protected static final String TEMPLATE_KEY_TOTAL = "%total%";
    protected static final String TEMPLATE_KEY_NOT_NOTIFIED = "%notNotified%";

    /**
     * Formats for the three debug lines written by notify: the decision, the send result, and the
     * skip.
     */
    protected static final String NEED_NOTIFY_USER_BY = "Need to notify user '%s' by '%s': '%s'";
    protected static final String NOTIFY_AUTH_USER_LOG = "User %s notified by %s with status: %s";
    protected static final String DOESNT_NEED_NOTIFICATIONS_FOR_USER_LOG = "User %s doesn't need notifications by %s";

    protected final Logger logger;
    protected final SystemUserNotificationErrorResponseLogListener systemUserErrorListener;

    /**
     * Package-private, so only subclasses in this package can call it; the error listener wraps
     * the same logger.
     */
    SystemUserPasswordChangedNotifier() {
        this.logger = Log.L;
        this.systemUserErrorListener = new SystemUserNotificationErrorResponseLogListener(logger);
    }

    /**
     * Counts are stored as strings, e.g. total 5 and notNotified 2 become "5" and "2".
     */
    Map<String, String> getTemplateReplacements(String ssid, String domain, int total, long notNotified) {
        final Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(TEMPLATE_KEY_SSID, ssid);
        templateReplacements.put(TEMPLATE_KEY_DOMAIN, domain);
        templateReplacements.put(TEMPLATE_KEY_TOTAL, String.valueOf(total));
        templateReplacements.put(TEMPLATE_KEY_NOT_NOTIFIED, String.valueOf(notNotified));
        return templateReplacements;
    }

    abstract Setting getTemplateKey();

    void notify(NotifySystemUserEvent notifySystemUserEvent,
                List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents,
                Map<String, String> templateReplacements,
                Setting templateKey)
        throws CyberixException {
        final String systemUser = notifySystemUserEvent.getSystemUser();
        final boolean needToNotify = isNeedToNotify(notifyOperatorCreatorEvents);
        logger.debug(NEED_NOTIFY_USER_BY, systemUser, getType().name(), needToNotify);
        // The attribute lookup and the send run only when the subclass gate passes; otherwise only
        // the skip line is logged.
        if(needToNotify) {
            final NotifType notifType = notifySystemUserEvent.getNotifType();
            final String domain = notifySystemUserEvent.getDomain();
            final List<NbiAttr> attrList = Notification.getAuthUserAttributesByName(systemUser);
            final boolean notified = sendNotification(domain, templateReplacements, templateKey, attrList, notifType);
            logger.debug(NOTIFY_AUTH_USER_LOG, systemUser, getType().name(), notified);
        }
        else {
            logger.debug(DOESNT_NEED_NOTIFICATIONS_FOR_USER_LOG, systemUser, getType().name());
        }
    }

    public void notifySystemUserPasswordChanged(NotifySystemUserEvent notifySystemUserEvent,
                                                List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents)
        throws CyberixException {

        // Example: 5 events with 3 marked notified gives notified 3, total 5 and notNotified 2; an
        // empty list gives 0 for all three.
        final long notified = notifyOperatorCreatorEvents.stream()
            .filter(NotifyOperatorCreatorEvent::isUserNotified)
            .count();

        final int total = notifyOperatorCreatorEvents.size();
        final long notNotified = total - notified;
        final String domain = notifySystemUserEvent.getDomain();
        // Replacements and template key come from overridable methods, so a subclass can change
        // both before notify runs.
        final Map<String, String> templateReplacements = getTemplateReplacements(notifySystemUserEvent.getSsid(), domain, total, notNotified);
        final Setting templateKey = getTemplateKey();

        notify(notifySystemUserEvent, notifyOperatorCreatorEvents, templateReplacements, templateKey);
    }

    abstract boolean isNeedToNotify(List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents);
    abstract SchedulerNotificationType getType();
    abstract boolean sendNotification(String domain, Map<String, String> templateReplacements, Setting templateKey, List<NbiAttr> attrList, NotifType notifType);
    public abstract boolean sendNotifyUser(NotifyUserEvent userEvent, WifiUserNotificationErrorResponseLogListener listener);

}
