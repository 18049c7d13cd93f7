/*
 * Sends password-change notices as provider-templated SMS and takes over from the plain SMS parent
 * while templated SMS is enabled. For the system-user summary, placeholder names and the template
 * id come from the configuration's enterprise map. For a single user, they come from the
 * account-crud map, looked up by the event's templated SMS setting.
 */
package org.cyberix.wifi.customer.eventbus.listeners.notifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyOperatorCreatorEvent;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserEvent;
import org.cyberix.wifi.customer.eventbus.listeners.WifiUserNotificationErrorResponseLogListener;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplatedSmsUserPasswordChangedNotifier extends SmsUserPasswordChangedNotifier {

    /**
     * Read once at construction; entries are looked up as "ssid-key", "domain-key" and
     * "templateId".
     */
    private final Map<String, String> enterpriseConfig;
    /**
     * Maps a setting name to a map holding its templateId and the template keys sent with the
     * message.
     */
    private final Map<String, Map<String, String>> accountCrudConfig;

    @Autowired
    public TemplatedSmsUserPasswordChangedNotifier(TemplatedSmsConfiguration configuration) {
        super(configuration);
        this.enterpriseConfig = configuration.getEnterprise();
        this.accountCrudConfig = configuration.getAccountCrud();
    }

    @Override
    Map<String, String> getTemplateReplacements(String ssid, String domain, int total, long notNotified) {
        final Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(enterpriseConfig.get("ssid-key"), ssid);
        templateReplacements.put(enterpriseConfig.get("domain-key"), domain);
        return templateReplacements;
    }

    @Override
    public boolean isNeedToNotify(List<NotifyOperatorCreatorEvent> notifyOperatorCreatorEvents) {
        // The reverse of the parent's gate: phone notification is requested and templated SMS is
        // enabled.
        return notifyOperatorCreatorEvents.stream().anyMatch(NotifyOperatorCreatorEvent::isPhoneNotify) && configuration.isEnabled();
    }

    @Override
    boolean sendNotification(String domain, Map<String, String> templateReplacements, Setting templateKey, List<NbiAttr> attrList, NotifType notifType) {
        // The configured enterprise template id is sent in place of the setting key, which goes
        // unused here.
        final String templateId = enterpriseConfig.get("templateId");
        return SendSms.sendSmsNotificationTemplated(domain, templateReplacements, templateId, attrList, notifType, systemUserErrorListener::logSMSResponse);
    }

    @Override
    public boolean sendNotifyUser(NotifyUserEvent userEvent, WifiUserNotificationErrorResponseLogListener listener) {
        boolean phoneNotify = userEvent.getUser().isPhoneNotify();
        boolean templatedSmsEnabled = configuration.isEnabled();
        if (phoneNotify && templatedSmsEnabled) {
            // A setting with no entry in the map gives null, and the method returns false without
            // sending.
            Map<String, String> settings = accountCrudConfig.get(userEvent.getTemplatedSmsSetting());
            if (settings != null) {
                String templateId = settings.get("templateId");
                // every entry except the template id is passed on as a template key
                Map<String, String> keys = new HashMap<>(settings);
                // Removing from the copy keeps the configured map unchanged for later events.
                keys.remove("templateId");
                return SendSms.sendSmsNotification(userEvent.getUser(), templateId, keys, userEvent.getNotifType(),
                        (userInfo, resp) -> listener.logSMSResponse(userInfo, resp, userEvent));
            }
        }
        return false;
    }
}
