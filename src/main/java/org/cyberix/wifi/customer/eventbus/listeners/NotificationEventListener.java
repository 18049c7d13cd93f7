/*
 * Sends SMS and email notifications to wifi users in response to MBassador bus events, and
 * summarises the results for the system user who triggered a batch. For each user event,
 * notifyUserChanged sends over the channels the user has enabled and returns a
 * NotifyOperatorCreatorEvent. That result holds whether the user was reached and copies the user's
 * operator-notification flags. For a batch event of type USER_PWD_CHANGE, the collected results
 * are then turned into template values and sent to the system user by email and/or SMS. Send
 * failures go to two response-log listeners, one for wifi users and one for the system user.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.Notification;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.export.ui.scheduler.SchedulerNotificationType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

/**
 * Обработчик событий оповещения пользователей
 */
@Listener(references = References.Strong)
public class NotificationEventListener {

    /**
     * Log formats take their arguments through logger placeholders: two counts for the batch
     * total, and user name, channel name and outcome for the per-channel lines.
     */
    private static final String NOTIFY_LOG = "Notified %d users from %d";
    private static final String NOTIFY_AUTH_USER_LOG = "User %s notified by %s with status: %s";
    private static final String DOESNT_NEED_NOTIFICATIONS_FOR_USER_LOG = "User %s doesn't need notifications by %s";

    /**
     * Template keys for the system-user summary; they go into templateReplacements and are handed
     * to SendEmail and SendSms along with the template settings.
     */
    private static final String TEMPLATE_KEY_SSID = "%ssid%";
    private static final String TEMPLATE_KEY_DOMAIN = "%domain%";
    private static final String TEMPLATE_KEY_TOTAL = "%total%";
    private static final String TEMPLATE_KEY_NOT_NOTIFIED = "%notNotified%";

    private static final String NEED_NOTIFY_USER_BY = "Need to notify user '%s' by '%s': '%s'";

    /**
     * The same logger instance is also given to the system-user error listener.
     */
    private final Logger logger = Log.L;

    /**
     * Looked up in the Spring context when the listener is constructed, so that context must be
     * ready before this class is instantiated.
     */
    private final WifiUserNotificationErrorResponseLogListener wifiUserErrorListener
            = SpringApplicationContextProvider.getBean(WifiUserNotificationErrorResponseLogListener.class);
    private final SystemUserNotificationErrorResponseLogListener systemUserErrorListener
            = new SystemUserNotificationErrorResponseLogListener(logger);

    /**
     * Обрабатывает событие
     * @param notifySystemUserEvent событие
     * @throws CyberixException ошибка оповещения пользователей
     */
    @Handler
    public void listen(NotifySystemUserEvent notifySystemUserEvent) throws CyberixException {
        // Every user event is processed first; the results list has one entry per event, in the
        // same order.
        List<NotifyUserEvent> notifyUserChangeEvents = notifySystemUserEvent.getUserEvents();
        List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents = notifyUserChanged(notifyUserChangeEvents);

        // Only password-change batches produce a summary for the system user; other types just
        // notify the individual users.
        if (NotifType.USER_PWD_CHANGE.equals(notifySystemUserEvent.getNotifType())) {
            notifySystemUserPasswordChanged(notifySystemUserEvent, notifyOperatorCreatorEvents);
        }

        // For example, 3 results with 2 reached users logs "Notified 2 users from 3".
        long notified = notifyOperatorCreatorEvents.stream()
                .filter(NotifyOperatorCreatorEvent::isUserNotified).count();

        logger.info(NOTIFY_LOG, notified, notifyOperatorCreatorEvents.size());
    }

    private List<NotifyOperatorCreatorEvent> notifyUserChanged(List<NotifyUserEvent> notifyUserChangeEvents) {
        // An empty event list yields an empty result list, so a later summary would report total 0
        // and send nothing, because no result asks for operator notification.
        return notifyUserChangeEvents.stream()
                .map(this::notifyUserChanged)
                .collect(Collectors.toList());
    }

    /**
     * Обрабатывает событие
     * @param notifyUserEvent событие
     * @throws CyberixException ошибка отправки оповещения
     */
    @Handler
    public void listen(NotifyUserEvent notifyUserEvent) throws CyberixException {
        // The returned result is dropped, so a single user event triggers no system-user summary
        // and no count log.
        notifyUserChanged(notifyUserEvent);
    }

    /**
     * Оповещает sms и email пользователей об изменении.
     * @param notifyUserEvent событие
     * @return результат оповещения пользователя и необходимость оповещения оператора по sms и email
     */
    private NotifyOperatorCreatorEvent notifyUserChanged(NotifyUserEvent notifyUserEvent) {
        User user = notifyUserEvent.getUser();
        NotifType notifType = notifyUserEvent.getNotifType();

        boolean smsNotified = false;
        boolean emailNotified = false;

        // SMS is attempted only when the user's phone flag is set; the callback passes the
        // original event to the error listener along with the response.
        if (user.isPhoneNotify()) {
            smsNotified = SendSms.sendSmsNotification(user, notifyUserEvent.getSmsSetting(), notifType,
                    (userInfo, resp) -> wifiUserErrorListener.logSMSResponse(userInfo, resp, notifyUserEvent));
        }

        if (user.isEmailNotify()) {
            emailNotified = SendEmail.sendEmailNotification(user, notifyUserEvent.getEmailSetting(),
                    (userInfo, resp) -> wifiUserErrorListener.logEmailResponse(userInfo, resp, notifyUserEvent));
        }

        // A user counts as notified when at least one channel succeeded; with neither flag set
        // this stays false.
        boolean isUserNotified = emailNotified || smsNotified;

        // The operator flags are copied from the user whether or not sending succeeded, and they
        // decide the system-user channels later.
        return new NotifyOperatorCreatorEvent(isUserNotified, user.isOperatorPhoneNotify(),
                user.isOperatorEmailNotify());
    }

    /**
     * Оповещает системного пользователя по email и sms о результатах оповещения пользователей.
     * @param notifySystemUserEvent событие
     * @param notifyOperatorCreatorEvents результаты оповещения пользователей
     * @throws CyberixException ошибка оповещения системного пользователя
     */
    private void notifySystemUserPasswordChanged(NotifySystemUserEvent notifySystemUserEvent,
                                                 List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents
    ) throws CyberixException {
        // Example: 5 results with 3 notified gives total 5 and notNotified 2, which fill the
        // %total% and %notNotified% placeholders.
        long notified = notifyOperatorCreatorEvents.stream()
                .filter(NotifyOperatorCreatorEvent::isUserNotified).count();
        int total = notifyOperatorCreatorEvents.size();
        long notNotified = total - notified;

        final String domain = notifySystemUserEvent.getDomain();

        Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(TEMPLATE_KEY_SSID, notifySystemUserEvent.getSsid());
        templateReplacements.put(TEMPLATE_KEY_DOMAIN, domain);
        templateReplacements.put(TEMPLATE_KEY_TOTAL, String.valueOf(total));
        templateReplacements.put(TEMPLATE_KEY_NOT_NOTIFIED, String.valueOf(notNotified));

        Setting smsTemplateKey = Setting.MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_SMS;
        Setting emailTemplateKey = Setting.MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_EMAIL;

        String systemUser = notifySystemUserEvent.getSystemUser();
        // The system user's attributes are fetched once and passed to both the email send and the
        // SMS send.
        List<NbiAttr> attrList = Notification.getAuthUserAttributesByName(systemUser);

        // A summary email goes out if any user in the batch has operator email notification
        // enabled, even if only one does.
        boolean isEmailNotify = notifyOperatorCreatorEvents.stream()
                .anyMatch(NotifyOperatorCreatorEvent::isEmailNotify);

        NotifType notifType = notifySystemUserEvent.getNotifType();

        logger.debug(NEED_NOTIFY_USER_BY, systemUser, SchedulerNotificationType.EMAIL.name(), isEmailNotify);
        if (isEmailNotify) {
            // The send result is only logged; a failed email does not stop the SMS step.
            boolean notifiedByEmail = SendEmail.sendEmailNotification(
                    templateReplacements,
                    emailTemplateKey,
                    attrList,
                    systemUserErrorListener::logEmailResponse);

            logger.debug(NOTIFY_AUTH_USER_LOG, systemUser, SchedulerNotificationType.EMAIL.name(), notifiedByEmail);
        } else {
            logger.debug(DOESNT_NEED_NOTIFICATIONS_FOR_USER_LOG, systemUser, SchedulerNotificationType.EMAIL.name());
        }

        // The SMS channel is chosen the same way: any result with the operator phone flag enables
        // it.
        boolean isPhoneNotify = notifyOperatorCreatorEvents.stream()
                .anyMatch(NotifyOperatorCreatorEvent::isPhoneNotify);

        logger.debug(NEED_NOTIFY_USER_BY, systemUser, SchedulerNotificationType.SMS.name(), isPhoneNotify);
        if (isPhoneNotify) {
            // Unlike the email call, the SMS send also receives the domain and the notification
            // type.
            boolean notifiedBySMS = SendSms.sendSmsNotification(
                    domain,
                    templateReplacements,
                    smsTemplateKey,
                    attrList,
                    notifType,
                    systemUserErrorListener::logSMSResponse);

            logger.debug(NOTIFY_AUTH_USER_LOG, systemUser, SchedulerNotificationType.SMS.name(), notifiedBySMS);
        } else {
            logger.debug(DOESNT_NEED_NOTIFICATIONS_FOR_USER_LOG, systemUser, SchedulerNotificationType.SMS.name());
        }
    }
}
