/*
 * Sends password-change notices as plain SMS, both as the operator-creator summary that the base
 * class runs and for a single user event. Each path is active only while templated SMS is disabled
 * in the injected configuration. The templated subclass checks the same flag the other way round,
 * so for a given flag value only one of the two sends.
 */
package org.cyberix.wifi.customer.eventbus.listeners.notifier;

import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.WifiUserNotificationErrorResponseLogListener;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerNotificationType;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SmsUserPasswordChangedNotifier extends SystemUserPasswordChangedNotifier {
        /**
         * Shared with the templated subclass, which reads the same enabled flag with the opposite
         * meaning.
         */
        protected final TemplatedSmsConfiguration configuration;

    @Autowired
    public SmsUserPasswordChangedNotifier(TemplatedSmsConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Setting getTemplateKey() {
        return Setting.MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_SMS;
    }

    @Override
    public boolean isNeedToNotify(List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents) {
        // Example: one event with phone notify and templated SMS enabled gives false here; an
        // empty list gives false whatever the flag is.
        return notifyOperatorCreatorEvents.stream().anyMatch(NotifyOperatorCreatorEvent::isPhoneNotify) && !configuration.isEnabled();
    }

    @Override
    public SchedulerNotificationType getType() {
        return SchedulerNotificationType.SMS;
    }

    @Override
    boolean sendNotification(String domain, Map<String, String> templateReplacements, Setting templateKey, List<NbiAttr> attrList, NotifType notifType) {
        // Unlike the email channel, the domain and notification type are forwarded to SendSms, and
        // responses go to the system-user listener's SMS logger.
        return SendSms.sendSmsNotification(domain, templateReplacements, templateKey, attrList, notifType,
            systemUserErrorListener::logSMSResponse);
    }

    @Override
    public boolean sendNotifyUser(NotifyUserEvent userEvent, WifiUserNotificationErrorResponseLogListener listener) {
        boolean phoneNotify = userEvent.getUser().isPhoneNotify();
        boolean templatedSmsDisabled = !configuration.isEnabled();
        // Both conditions must hold; the message uses the event's SMS setting and notification
        // type, and each response is logged together with the originating event.
        if(phoneNotify && templatedSmsDisabled) {
            return SendSms.sendSmsNotification(userEvent.getUser(), userEvent.getSmsSetting(), userEvent.getNotifType(),
                (userInfo, resp) -> listener.logSMSResponse(userInfo, resp, userEvent));
        }
        return false;
    }
}
