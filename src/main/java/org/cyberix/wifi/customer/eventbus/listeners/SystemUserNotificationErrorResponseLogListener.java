/*
 * Logs the outcome of an e-mail or SMS send for a user to a Log4j logger. A missing or not-OK
 * response becomes an error entry with the login, the domain, the failure action and the error
 * text. An OK response becomes a debug entry holding only the success action. The two methods
 * follow the same steps and differ only in the response type and in the action and prefix they
 * write.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.Optional;

import org.apache.logging.log4j.Logger;
import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;
import org.cyberix.softwlc.notification.mail.SendEmailResponse;
import org.cyberix.softwlc.notification.sms.SendSmsResponse;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;

public class SystemUserNotificationErrorResponseLogListener {

    /**
     * Fallback error text when the response, its error or the error's message is absent.
     */
    private static final String NO_MESSAGE_FROM_NGW = "No message from NGW";
    private static final String SEND_EMAIL_ERROR = "Send email error: ";
    private static final String SEND_SMS_ERROR = "Send sms error: ";
    private final Logger logger;

    public SystemUserNotificationErrorResponseLogListener(Logger logger) {
        this.logger = logger;
    }

    public void logEmailResponse(UserInfo userInfo, ResponseContext<SendEmailRequest, SendEmailResponse> resp) {
        // Wrapping in Optional makes a null response count as a failure: map yields empty and
        // orElse(false) gives false.
        final Optional<ResponseContext<SendEmailRequest, SendEmailResponse>> respOptional = Optional.ofNullable(resp);
        if (!respOptional.map(ResponseContext::isOk).orElse(false)) {
            // Optional.map turns a null error or a null message into empty, so either case falls
            // back to NO_MESSAGE_FROM_NGW.
            String errMsg = respOptional.map(ResponseContext::getError)
                  .map(Throwable::getMessage)
                  .orElse(NO_MESSAGE_FROM_NGW);
            // Example: an error whose message is "timeout" makes the last argument "Send email
            // error: timeout".
            logger.error("%s %s %s %s", userInfo.getLogin(), userInfo.getDomain(), UserAccountAction.EMAIL_WASNT_SENT, SEND_EMAIL_ERROR + errMsg);
        }
        else {
            logger.debug(UserAccountAction.EMAIL_SENT);
        }
    }

    public void logSMSResponse(UserInfo userInfo,
                               ResponseContext<? extends AbstractRequest<SendSmsResponse>, SendSmsResponse> resp) {
        // The wildcard request type lets any SMS request subtype be logged here.
        final Optional<ResponseContext<? extends AbstractRequest<SendSmsResponse>, SendSmsResponse>> respOptional =
              Optional.ofNullable(resp);
        // Same rule as for e-mail: a null or not-OK response is logged as a failure.
        if (!respOptional.map(ResponseContext::isOk).orElse(false)) {
            String errMsg = respOptional.map(ResponseContext::getError)
                  .map(Throwable::getMessage)
                  .orElse(NO_MESSAGE_FROM_NGW);
            logger.error("%s %s %s %s", userInfo.getLogin(), userInfo.getDomain(), UserAccountAction.SMS_WASNT_SENT, SEND_SMS_ERROR + errMsg);
        }
        else {
            logger.debug(UserAccountAction.SMS_SENT);
        }
    }
}
