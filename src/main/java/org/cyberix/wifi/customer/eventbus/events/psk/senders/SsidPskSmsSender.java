/*
 * Plain SMS branch of the key-change notification, active only when the templated-SMS
 * configuration is turned off; it reuses the base placeholder map and the SMS template setting.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.senders;

import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SsidPskSmsSender extends SsidPskGenericSender {

    /**
     * Protected so the templated subclass reads the same enabled flag, which makes the two SMS
     * senders mutually exclusive for any one call.
     */
    protected final TemplatedSmsConfiguration configuration;

    @Autowired
    public SsidPskSmsSender(TemplatedSmsConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected Setting getTemplate() {
        return Setting.MESSAGE_TEMPLATE_SSID_PASSWORD_CHANGE_SMS;
    }

    @Override
    public void notifySystemUser(String userName, String ssidName, String domain, String keyStr, List<NbiAttr> authUserAttributes, NotifType type) {
        // When configuration.isEnabled() is true this method does nothing and
        // SsidPskTemplatedSmsSender sends instead; when false, that subclass does nothing.
        boolean templatedSmsDisabled = !configuration.isEnabled();
        if (templatedSmsDisabled) {
            Map<String, String> templateReplacements = getTemplateReplacements(ssidName, domain, keyStr);
            // The domain and notification type are passed on here, while userName is not used.
            SendSms.sendSmsNotification(
                    domain,
                    templateReplacements,
                    getTemplate(),
                    authUserAttributes,
                    type,
                    null
            );
        }
    }
}
