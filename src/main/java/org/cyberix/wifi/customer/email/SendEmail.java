package org.cyberix.wifi.customer.email;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Класс для отправки писем.
 */
public final class SendEmail extends Notification {

    /**
     * This is a static-only utility class and is never instantiated.
     */
    private SendEmail() {}

    public static boolean sendEmailNotification(final User user, final Setting emailTemplateKey,
                                                final EMailContext.EMailSendResultListener emailListener) {
        final String emailBody = fillTemplate(user, emailTemplateKey, true);
        final String subject = App.getInstance().getSettings().get(Setting.MESSAGE_SUBJECT);
        return sendEmail(user.getEmail(), subject, emailBody, emailListener);
    }

    /**
     * Send E-Mail notification to operator.
     *
     * @param templateReplacements Map of replacements for template.
     * @param emailTemplateKey     Key of e-mail template.
     * @param nbiAttrList          List of operator attributes.
     * @param emailListener        Optional send listener.
     * @return True - email notification was succesfully sent.
     */
    public static boolean sendEmailNotification(final Map<String, String> templateReplacements,
                                                final Setting emailTemplateKey,
                                                final List<NbiAttr> nbiAttrList,
                                                EMailContext.EMailSendResultListener emailListener) {
        // The default subject key is Setting.MESSAGE_SUBJECT.
        return sendEmailNotification(templateReplacements, Setting.MESSAGE_SUBJECT,
                emailTemplateKey, nbiAttrList, emailListener);
    }

    /**
     * Send E-Mail notification to operator.
     *
     * @param templateReplacements Map of replacements for template.
     * @param emailSubjectKey      Key of e-mail subject.
     * @param emailTemplateKey     Key of e-mail template.
     * @param nbiAttrList          List of operator attributes.
     * @param emailListener        Optional send listener.
     * @return True - email notification was succesfully sent.
     */
    public static boolean sendEmailNotification(final Map<String, String> templateReplacements,
                                                final Setting emailSubjectKey,
                                                final Setting emailTemplateKey,
                                                final List<NbiAttr> nbiAttrList,
                                                EMailContext.EMailSendResultListener emailListener) {
        final SettingsModel settings = App.getInstance().getSettings();
        final String emailTemplate = settings.get(emailTemplateKey);
        // A blank template yields no text, and the method then returns false without sending.
        final String emailText = StringUtils.isNotBlank(emailTemplate) ?
                fillTemplate(emailTemplate, templateReplacements) : null;
        final String emailSubject = settings.get(emailSubjectKey);
        // The recipient is the operator's "Operator-Email" attribute; if it is absent, nothing is
        // sent and the result is false.
        final NbiAttr emailAttr = Tools.getAttrByName(nbiAttrList, "Operator-Email");
        if (emailAttr != null && emailText != null) {
            return sendEmail(emailAttr.getValue(), emailSubject, emailText, emailListener);
        } else {
            return false;
        }
    }

    /**
     * Send B2B e-mail.
     *
     * @param toAddress email address of recipient
     * @param body      body of message
     */
    public static void sendB2BEmail(String toAddress, String body, EMailContext.EMailSendResultListener listener) {
        final SettingsModel settings = App.getInstance().getSettings();
        // The address is logged before the empty check, so empty addresses are logged too.
        Log.L.info("SendToSupport: toAddress = " + toAddress);
        // An empty address returns silently. This method does not read "snmp.enabled", and send
        // errors are logged, not thrown.
        if (StringTools.isEmpty(toAddress)) return;
        final String subject = settings.get("b2b.subject", "");
        try {
            NotificationClient client = NotificationClient.getInstance();
            client.sendEmail(new EMailContext(toAddress, subject, body, CurrentUser.get(), listener));
        } catch (CyberixException ee) {
            Log.L.error(ee.getLocalizedMessage());
        }
    }

    /**
     * Создает email для обратной связи с саппортом
     * @param toAddress адрес саппорта
     * @param subject тема письма
     * @param body тело письма
     * @param listener Listener результата отправки
     */
    public static boolean sendEmail(final String toAddress, String subject, String body,
                                 EMailContext.EMailSendResultListener listener) {
        final SettingsModel settings = App.getInstance().getSettings();

        final boolean enabled = Convert.getBoolean(
                settings.get("snmp.enabled", Boolean.FALSE.toString()),
                false);

        // When email is disabled, the user sees a GUI error notification and nothing is sent.
        if (!enabled) {
            Log.L.error("Notifications via E-mail are disabled at system settings");
            GuiTools.showErrorNotification(
                    Msg.getMessage("view.about.technical.support.send.error.disabled")
            );
            return false;
        }

        Log.L.info("SendToSupport: toAddress = " + toAddress);
        // An empty address returns false with no notification.
        if (StringTools.isEmpty(toAddress)) return false;
        try {
            NotificationClient client = NotificationClient.getInstance();
            client.sendEmail(new EMailContext(toAddress, subject, body, CurrentUser.get(), listener));
            // True means the request was handed to NotificationClient without an exception; the
            // delivery result reaches the listener.
            return true;
        } catch (CyberixException ee) {
            Log.L.error(ee.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Отправка системному пользователю
     *
     * @param userName имя пользователя
     */
    public static void notifySystemUser(final String userName,
                                        final String email,
                                        final Map<String, String> templateReplacements,
                                        final Setting emailTemplateKey) throws CyberixException {
        final SettingsModel settings = App.getInstance().getSettings();
        final String emailTemplate = settings.get(emailTemplateKey);
        final String emailText = StringUtils.isNotBlank(emailTemplate) ?
                fillTemplate(emailTemplate, templateReplacements) : null;

        // The boolean result is ignored, so with email disabled this returns quietly with nothing
        // sent.
        sendEmail(email, emailText);
    }

    /**
     * Send E-Mail synchronously.
     *
     * @param toAddress Address
     * @param body  Text
     * @return True - email notification was succesfully sent.
     */
    public static boolean sendEmail(final String toAddress, String body) throws CyberixException {
        final SettingsModel settings = App.getInstance().getSettings();

        final boolean enabled = Convert.getBoolean(
                settings.get("snmp.enabled", Boolean.FALSE.toString()),
                false);

        // Unlike the four-argument sendEmail, a disabled setting returns false without showing any
        // notification.
        if (!enabled) {
            return false;
        }

        Log.L.info("SendToSupport: toAddress = " + toAddress);
        // A missing address is an error here, not a false result.
        if (StringTools.isEmpty(toAddress)) {
            throw new MessageException("Email address is absent.");
        }

        // The subject comes from "snmp.subject" and defaults to an empty string.
        final String subject = settings.get("snmp.subject", "");

        NotificationClient client = NotificationClient.getInstance();
        // The call is synchronous and has no listener; failures reach the caller as
        // CyberixException.
        client.sendEmailSync(new EMailContext(toAddress, subject, body, CurrentUser.get(), null));
        return true;

    }
}
