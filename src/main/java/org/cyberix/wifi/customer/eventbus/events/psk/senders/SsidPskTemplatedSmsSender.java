/*
 * Templated SMS branch of the key-change notification, active only when the templated-SMS
 * configuration is enabled. It sends a template id taken from the configuration's personal map
 * rather than a Setting template, and replaces the base placeholder tokens with variable names
 * from that same map.
 */
package org.cyberix.wifi.customer.eventbus.events.psk.senders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.springframework.stereotype.Component;

@Component
public class SsidPskTemplatedSmsSender extends SsidPskSmsSender {

    /**
     * Supplies the variable names and template id used below, looked up under "ssid-key",
     * "password-key" and "templateId".
     */
    private final Map<String, String> personal;

    public SsidPskTemplatedSmsSender(TemplatedSmsConfiguration configuration) {
        super(configuration);
        this.personal = configuration.getPersonal();
    }

    @Override
    protected Map<String, String> getTemplateReplacements(String ssidName, String domain, String keyStr) {
        Map<String, String> variables = new HashMap<>();
        variables.put(personal.get("ssid-key"), ssidName);
        variables.put(personal.get("password-key"), keyStr);
        return variables;
    }

    @Override
    public void notifySystemUser(String userName, String ssidName, String domain, String keyStr, List<NbiAttr> authUserAttributes, NotifType type) {
        // The inverse of the check in SsidPskSmsSender, so exactly one of the two SMS senders
        // sends for a given configuration state.
        boolean templatedSmsEnabled = configuration.isEnabled();
        if (templatedSmsEnabled) {
            Map<String, String> templateReplacements = getTemplateReplacements(ssidName, domain, keyStr);
            String templateId = personal.get("templateId");
            SendSms.sendSmsNotificationTemplated(
                    domain,
                    templateReplacements,
                    templateId,
                    authUserAttributes,
                    type,
                    null
            );
        }
    }
}
