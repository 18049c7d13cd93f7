/*
 * Variant of the SMS sender, registered as the Spring bean "templated". It sends both messages as
 * provider-side templates chosen by templateId instead of text built from a Setting. Template ids
 * and variable key names come from the two maps in TemplatedSmsConfiguration: link settings for
 * the reset URL and password settings for the new password. getType is inherited, so this bean
 * also reports the SMS type.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("templated")
public class SystemUserPasswordTemplatedSmsSender extends SystemUserPasswordSmsSender {

    /**
     * Password-reset settings, read by sendPassword under the keys "templateId" and
     * "password-key".
     */
    private final Map<String, String> passwordConfiguration;
    /**
     * Link-reset settings, read under the keys "templateId" and "link-key".
     */
    private final Map<String, String> linkConfiguration;
    private final RestorePasswordRepository restorePasswordRepository;

    @Autowired
    public SystemUserPasswordTemplatedSmsSender(TemplatedSmsConfiguration templatedSmsConfiguration,
                                                RestorePasswordRepository restorePasswordRepository) {
        super(restorePasswordRepository);
        // The parent's repository field is private, so the same injected instance is kept again
        // here for the overridden sendUrl.
        this.restorePasswordRepository = restorePasswordRepository;
        this.passwordConfiguration = templatedSmsConfiguration.getPasswordResetPasswordSettings();
        this.linkConfiguration = templatedSmsConfiguration.getPasswordResetLinkSettings();
    }

    @Override
    protected Map<String, String> getUrlTemplateReplacements(UserInfo userInfo, String hash) {
        // The variable name the provider template expects for the link comes from configuration,
        // not a fixed placeholder.
        String keyName = linkConfiguration.get("link-key");

        // The returned map has only the link entry, built by generateUniqueLink from the user and
        // the hash, so it fully replaces the parent's replacements.
        Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(keyName, generateUniqueLink(userInfo, hash));

        return templateReplacements;
    }

    @Override
    protected void sendUrl(Map<String, String> templateReplacements,
                           Setting notificationTemplate,
                           RestorePasswordD restorePasswordDocument,
                           UserInfo userInfo) {
        // The notificationTemplate argument is not used here; the template is chosen only by the
        // configured id.
        String templateId = linkConfiguration.get("templateId");
        String phone = userInfo.getPhone();

        if (StringUtils.isNotBlank(phone)) {
            try {
                SendSms.notifySystemUserTemplated(
                        phone,
                        templateId,
                        templateReplacements,
                        NotifType.AUTH_USER_PWD_CHANGE);

                // As in the parent, the restore document is stored only after the templated SMS
                // has been sent.
                restorePasswordRepository.set(restorePasswordDocument);

                UI.getCurrent().access(() ->
                        GuiTools.showNotification(UI.getCurrent().getPage(),
                                Msg.getMessage("auth_user.send.url.sms"),
                                Notification.Type.HUMANIZED_MESSAGE));

            } catch (CyberixException e) {
                UI.getCurrent().access(() ->
                        GuiTools.showErrorNotification(Msg.getMessage("auth_user.error.sending.url", "SMS")));
                Log.L.error(e.getMessage());
            }
        } else {
            GuiTools.showErrorNotification(Msg.getMessage("auth_user.send.url.error.sms"));
        }
    }

    @Override
    public void sendPassword(String newPassword, UserInfo userInfo) throws CyberixException {
        Map<String, String> variables = new HashMap<>();
        // The password goes under the configured "password-key" variable name, not under a fixed
        // placeholder.
        variables.put(passwordConfiguration.get("password-key"), newPassword);

        String templateId = passwordConfiguration.get("templateId");
        // There is no blank-phone check here, and send failures reach the caller as
        // CyberixException.
        SendSms.notifySystemUserTemplated(userInfo.getPhone(), templateId, variables, NotifType.AUTH_USER_PWD_CHANGE);
    }
}
