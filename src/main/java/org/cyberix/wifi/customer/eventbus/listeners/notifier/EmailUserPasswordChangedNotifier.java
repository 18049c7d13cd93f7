/*
 * Sends password-change notices by email, both as the operator-creator summary that the base class
 * runs and for a single user event. The summary email goes out only when at least one
 * operator-creator event asks for email, and its responses are logged through the shared
 * system-user listener. The per-user path logs through the listener passed in by its caller,
 * together with the originating event.
 */
package org.cyberix.wifi.customer.eventbus.listeners.notifier;

import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.WifiUserNotificationErrorResponseLogListener;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerNotificationType;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.stereotype.Component;

@Component
public class EmailUserPasswordChangedNotifier extends SystemUserPasswordChangedNotifier {

    @Override
    Setting getTemplateKey() {
        return Setting.MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_EMAIL;
    }

    /**
     * True when any event has email notification set; an empty list gives false, so no summary
     * email is sent.
     */
    @Override
    boolean isNeedToNotify(List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents) {
        return notifyOperatorCreatorEvents.stream().anyMatch(NotifyOperatorCreatorEvent::isEmailNotify);
    }

    @Override
    SchedulerNotificationType getType() {
        return SchedulerNotificationType.EMAIL;
    }

    /**
     * Domain and notification type are not used for email; only the replacements, template key and
     * attributes reach SendEmail.
     */
    @Override
    boolean sendNotification(String domain, Map<String, String> templateReplacements, Setting templateKey, List<NbiAttr> attrList, NotifType notifType) {
        return SendEmail.sendEmailNotification(templateReplacements, templateKey, attrList, systemUserErrorListener::logEmailResponse);
    }

    @Override
    public boolean sendNotifyUser(NotifyUserEvent userEvent, WifiUserNotificationErrorResponseLogListener listener) {
        // A user without email notification gets false and no send is attempted.
        if(userEvent.getUser().isEmailNotify()) {
            return SendEmail.sendEmailNotification(userEvent.getUser(), userEvent.getEmailSetting(),
                (userInfo, resp) -> listener.logEmailResponse(userInfo, resp, userEvent));
        }
        return false;
    }
}
