/*
 * Writes to the user-accounts log whether an e-mail or SMS to a Wi-Fi user was sent.
 * UserChangedListener passes this listener to each password-changed notifier. A missing or not-OK
 * response is logged as a failure with the short user data. An OK response is logged as a success
 * with the short data followed by the message body. The body is rebuilt through
 * SendEmail.fillTemplate from the event's e-mail or SMS setting.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.Optional;

import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;
import org.cyberix.softwlc.notification.mail.SendEmailResponse;
import org.cyberix.softwlc.notification.sms.SendSmsResponse;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.logging.UserAccountsLogger;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WifiUserNotificationErrorResponseLogListener {

    private final UserAccountsLogger logger;

    @Autowired
    public WifiUserNotificationErrorResponseLogListener(UserAccountsLogger userAccountsLogger) {
        logger = userAccountsLogger;
    }

    public void logEmailResponse(UserInfo userInfo, ResponseContext<SendEmailRequest, SendEmailResponse> resp, NotifyUserEvent notifyUserEvent) {
        // The entry uses the event user's id and domain, while userInfo is passed unchanged as the
        // first logger argument.
        User user = notifyUserEvent.getUser();
        final Optional<ResponseContext<SendEmailRequest, SendEmailResponse>> respOptional = Optional.ofNullable(resp);
        // Optional turns a null response into a not-OK result, so it is logged as
        // EMAIL_WASNT_SENT.
        if (!respOptional.map(ResponseContext::isOk).orElse(false)) {
            logger.log(userInfo, user.getId(), user.getDomain(),
                        UserAccountAction.EMAIL_WASNT_SENT,
                        UserAccountsLogger.getShortUserData(user));
        }
        else {
            // The body is rendered again from the event's e-mail setting, not read from the
            // request. It is joined straight after the short user data with only the "EMail body:
            // " label between them.
            logger.log(userInfo, user.getId(), user.getDomain(),
                    UserAccountAction.EMAIL_SENT,
                    UserAccountsLogger.getShortUserData(user) +
                    "EMail body: " +
                    SendEmail.fillTemplate(user,notifyUserEvent.getEmailSetting(), false));
        }
    }

    public void logSMSResponse(UserInfo userInfo,
                               ResponseContext<? extends AbstractRequest<SendSmsResponse>, SendSmsResponse> resp,
                               NotifyUserEvent notifyUserEvent) {
        User user = notifyUserEvent.getUser();
        final Optional<ResponseContext<? extends AbstractRequest<SendSmsResponse>, SendSmsResponse>> respOptional =
                Optional.ofNullable(resp);
        // Same failure rule as for e-mail: a null or not-OK response is logged as SMS_WASNT_SENT.
        if (!respOptional.map(ResponseContext::isOk).orElse(false)) {
            logger.log(userInfo, user.getId(), user.getDomain(), UserAccountAction.SMS_WASNT_SENT,
                    UserAccountsLogger.getShortUserData(user));
        }
        else {
            // Same as the e-mail success branch, but the body is rendered from the event's SMS
            // setting.
            logger.log(userInfo, user.getId(), user.getDomain(), UserAccountAction.SMS_SENT,
                    UserAccountsLogger.getShortUserData(user) +
                    "SMS body: " +
                    SendEmail.fillTemplate(user, notifyUserEvent.getSmsSetting(), false));
        }
    }
}
