/*
 * Sends password-restore messages to system users by SMS. sendUrl texts a reset link built from
 * the given template replacements and stores the restore document in the repository only after the
 * send succeeds. sendPassword texts a newly set password. Both go through SendSms.notifySystemUser
 * with the AUTH_USER_PWD_CHANGE notification type. The class is registered as the Spring bean
 * "sms", and getType reports SystemUserPwdChanger.SMS.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.email.NotifType;
import org.cyberix.wifi.customer.email.SendSms;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("sms")
public class SystemUserPasswordSmsSender extends SystemUserPasswordSender {
    /**
     * Kept here so sendUrl can save the restore document only once the SMS has been sent.
     */
    private final RestorePasswordRepository restorePasswordRepository;

    @Autowired
    public SystemUserPasswordSmsSender(RestorePasswordRepository restorePasswordRepository) {
        this.restorePasswordRepository = restorePasswordRepository;
    }

    @Override
    protected void sendUrl(Map<String, String> templateReplacements,
                           Setting notificationTemplate,
                           RestorePasswordD restorePasswordDocument,
                           UserInfo userInfo) {
        String phone = userInfo.getPhone();
        // A blank or null phone sends nothing and stores no document, so the reset link is never
        // usable. This error notification is shown directly, not through UI.access.
        if (StringUtils.isNotBlank(phone)) {
            try {
                SendSms.notifySystemUser(
                        phone,
                        templateReplacements,
                        notificationTemplate,
                        NotifType.AUTH_USER_PWD_CHANGE);

                // Saving comes after the send, so a failed SMS leaves no stored restore document.
                restorePasswordRepository.set(restorePasswordDocument);

                // UI.access runs the notification under the session lock, as the other UI updates
                // in this method do.
                UI.getCurrent().access(() ->
                        GuiTools.showNotification(UI.getCurrent().getPage(),
                                Msg.getMessage("auth_user.send.url.sms"),
                                Notification.Type.HUMANIZED_MESSAGE));

            } catch (CyberixException e) {
                // The failure is reported and logged but not rethrown, so the caller carries on as
                // if the call returned normally.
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
        Map<String, String> templateReplacements = new HashMap<>();
        // The "%password%" placeholder in the reply template is replaced by the plain new
        // password.
        templateReplacements.put("%password%", newPassword);

        Setting notificationTemplate = Setting.MESSAGE_TEMPLATE_AUTH_USER_PWD_REPLY;

        // There is no blank-phone check here. Send failures go to the caller as CyberixException.
        SendSms.notifySystemUser(
                userInfo.getPhone(),
                templateReplacements,
                notificationTemplate,
                NotifType.AUTH_USER_PWD_CHANGE);
    }

    @Override
    public String getType() {
        return SystemUserPwdChanger.SMS;
    }
}
