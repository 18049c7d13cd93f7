/*
 * Email branch of the key-change notification: it fills the SSID, domain and key placeholders
 * through the base class and sends the email template setting to each user's attributes.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.senders;

import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.stereotype.Component;

@Component
public class SsidPskEmailSender extends SsidPskGenericSender {

    @Override
    protected Setting getTemplate() {
        return Setting.MESSAGE_TEMPLATE_SSID_PASSWORD_CHANGE_EMAIL;
    }

    @Override
    public void notifySystemUser(String userName, String ssidName, String domain, String keyStr, List<NbiAttr> authUserAttributes, NotifType type) {
        Map<String, String> templateReplacements = getTemplateReplacements(ssidName, domain, keyStr);
        SendEmail.sendEmailNotification(
                templateReplacements,
                getTemplate(),
                authUserAttributes,
                null
        );
    }
}
