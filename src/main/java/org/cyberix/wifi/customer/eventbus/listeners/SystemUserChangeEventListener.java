/*
 * Sends one e-mail for a system-user change event. When the bus delivers the event, the handler
 * builds a placeholder-to-value map from the user's login and the event's two links. It picks one
 * of two message templates from the event's SSO and new-user flags. It then passes both to
 * SendEmail with the fixed B2B account subject setting. The listener subscribes itself in its
 * constructor and keeps no state between events.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import java.util.HashMap;
import java.util.Map;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifySystemUserChangeEvent;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Listener(references = References.Strong)
@Component
public class SystemUserChangeEventListener {

    /**
     * Placeholder keys that getTemplateReplacements maps to their values for the chosen template.
     */
    private static final String TEMPLATE_KEY_LOGIN = "%login%";
    private static final String TEMPLATE_KEY_WIFI_CAB_URL = "%link%";
    private static final String TEMPLATE_KEY_PASSWORD_LINK = "%password_link%";

    @Autowired
    public SystemUserChangeEventListener(StaticEventBus userEventBus) {
        userEventBus.subscribe(this);
    }

    @Handler
    public void listen(NotifySystemUserChangeEvent event) throws CyberixException {
        // The user's attribute list goes as the fourth argument and the last argument is null. A
        // CyberixException thrown while sending propagates out of the handler to the bus.
        SendEmail.sendEmailNotification(getTemplateReplacements(event.getUser(), event.getLink(), event.getWifiCabUrl()),
              Setting.MESSAGE_SUBJECT_B2B_ACCOUNT,
              getEmailTemplateKey(event.isSsoUser(), event.isNewUser()),
              event.getUser().getAttrList(),
              null);
    }

    private Setting getEmailTemplateKey(boolean isSsoUser, boolean isNewUser) {
        // Only an existing SSO user gets the SSO template. For example, sso=true and new=false
        // gives MESSAGE_TEMPLATE_B2B_ACCOUNT_SSO, while sso=true and new=true, or any non-SSO
        // user, gives MESSAGE_TEMPLATE_B2B_ACCOUNT.
        return isNewUser || !isSsoUser ? Setting.MESSAGE_TEMPLATE_B2B_ACCOUNT : Setting.MESSAGE_TEMPLATE_B2B_ACCOUNT_SSO;
    }

    private Map<String, String> getTemplateReplacements(UserInfo userInfo, String link, String wifiCabUrl) {
        // HashMap accepts null values, so a null link or URL is stored under its key as is.
        HashMap<String, String> result = new HashMap<>();
        result.put(TEMPLATE_KEY_LOGIN, userInfo.getLogin());
        result.put(TEMPLATE_KEY_PASSWORD_LINK, link);
        result.put(TEMPLATE_KEY_WIFI_CAB_URL, wifiCabUrl);
        return result;
    }
}
