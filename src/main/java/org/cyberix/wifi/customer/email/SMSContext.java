/*
 * Holds the recipient phone, domain, SSID, message text, notification type, user info and an
 * optional result listener for one SMS. NotificationClient reads these getters to build the
 * request and reports the outcome back through the listener.
 */
package org.cyberix.wifi.customer.email;

import java.io.Serializable;

import org.cyberix.softwlc.notification.api.AbstractRequest;
import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.sms.SendSmsResponse;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Context of SMS: recipient, message, listener and optional user info.
 */
public class SMSContext extends AbstractContext {

    private String phone;
    private String domain;
    private String ssid;
    private String message;
    /**
     * May be null; NotificationClient checks for null before each call, so a null listener only
     * turns off result reporting.
     */
    private SmsSendResultListener listener;
    /**
     * NotificationClient sends this value's toString() as the request type.
     */
    private NotifType notifType;

    SMSContext(String phone,
               String domain,
               String ssid,
               String message,
               NotifType type,
               UserInfo userInfo,
               SmsSendResultListener listener)
    {
        this.phone = phone;
        this.domain = domain;
        this.ssid = ssid;
        this.message = message;
        this.notifType = type;
        // userInfo is inherited from AbstractContext and is passed back to the listener with each
        // result.
        this.userInfo = userInfo;
        this.listener = listener;
    }

    public NotifType getNotifType() {
        return notifType;
    }

    public String getPhone() {
        return phone;
    }

    public String getDomain() {
        return domain;
    }

    public String getSSID() {
        return ssid;
    }

    public String getMessage() {
        return message;
    }

    public SmsSendResultListener getListener() {
        return listener;
    }


    /**
     * Result interface of SMS sending.
     */
    public interface SmsSendResultListener extends Serializable {
        /**
         * Action when SMS was sent.
         *
         * @param userInfo Additional user information.
         * @param response      Server response.
         */
        void result(UserInfo userInfo,
                    ResponseContext<? extends AbstractRequest<SendSmsResponse>,SendSmsResponse> response);
    }
}
