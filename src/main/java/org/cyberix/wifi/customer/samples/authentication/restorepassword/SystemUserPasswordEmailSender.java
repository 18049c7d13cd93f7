/*
 * Email version of SystemUserPasswordSender, registered under the bean name "email" and reporting
 * the same type string, so the links it builds carry type=email. Through SendEmail it mails either
 * the restore link or a generated password, using the matching message template.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.email.SendEmail;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("email")
public class SystemUserPasswordEmailSender extends SystemUserPasswordSender {

    private final RestorePasswordRepository restorePasswordRepository;

    @Autowired
    public SystemUserPasswordEmailSender(RestorePasswordRepository restorePasswordRepository) {
        this.restorePasswordRepository = restorePasswordRepository;
    }

    @Override
    protected void sendUrl(final Map<String, String> templateReplacements,
                           final Setting notificationTemplate, final RestorePasswordD restorePasswordDocument, final UserInfo userInfo) {
        String email = userInfo.getEmail();
        // A blank address shows an error and stores nothing, so no restore entry is created that
        // the user could not receive.
        if (StringUtils.isNotBlank(email)) {
            try {
                SendEmail.notifySystemUser(userInfo.getLogin(), email, templateReplacements, notificationTemplate);
                // The hash is saved only after the mail was sent without a CyberixException, so a
                // failed send leaves any earlier entry untouched.
                restorePasswordRepository.set(restorePasswordDocument);
                // Notifications go through UI.access so the UI is updated while its session lock
                // is held.
                UI.getCurrent()
                        .access(() -> GuiTools.showNotification(UI.getCurrent().getPage(), Msg.getMessage("auth_user.send.url.email"), Notification.Type.HUMANIZED_MESSAGE));
            } catch (CyberixException e) {
                UI.getCurrent()
                        .access(() -> GuiTools.showErrorNotification(Msg.getMessage("auth_user.error.sending.url", "Email")));
                Log.L.error(e.getMessage());
            }
        } else {
            GuiTools.showErrorNotification(Msg.getMessage("auth_user.send.url.error.email"));
        }
    }

    @Override
    public void sendPassword(final String newPassword, UserInfo userInfo) throws CyberixException {
        final Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(TEMPLATE_KEY_PASSWORD, newPassword);

        final Setting notificationTemplate = Setting.MESSAGE_TEMPLATE_AUTH_USER_PWD_REPLY;
        SendEmail.notifySystemUser(userInfo.getLogin(), userInfo.getEmail(), templateReplacements, notificationTemplate);
    }

    @Override
    public String getType() {
        return EMAIL;
    }
}
