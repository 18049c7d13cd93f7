/*
 * Sends SMS notifications through NotificationClient, either as literal text built from a settings
 * template or as a server-side template id with variables. Public entry points find the phone
 * number, from the "Operator-Phone" NBI attribute or from the User, and pass it to one of four
 * private send overloads. Each send first reads the "snmp.smsenabled" setting and returns false
 * when it is off. The asynchronous overloads hand failures to the listener and return false. The
 * synchronous system-user overloads throw MessageException on an empty phone and let client
 * exceptions propagate.
 */
package org.cyberix.wifi.customer.email;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.exception.NgwException;
import org.cyberix.softwlc.notification.sms.SendSmsRequest;
import org.cyberix.softwlc.notification.sms.SendSmsResponse;
import org.cyberix.softwlc.notification.sms.SendTemplatedSmsRequest;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;

public final class SendSms extends Notification {
    /**
     * Maps the keys callers may use in templateKeys to User getters; any key missing from this map
     * is silently skipped when variables are built.
     */
    private final static Map<String, Function<User, String>> PARAMETER_RESOLVER = new HashMap<>();

    static {
        PARAMETER_RESOLVER.put("ssid-key", User::getSsid);
        PARAMETER_RESOLVER.put("login-key", User::getName);
        PARAMETER_RESOLVER.put("password-key", User::getPwd);
    }

    private SendSms() {
    }

    /**
     * Returns false without sending when the template setting is blank or the attribute list has
     * no "Operator-Phone"; otherwise returns the asynchronous send result, with an empty SSID.
     */
    public static boolean sendSmsNotification(String domain, Map<String, String> templateReplacements, Setting smsTemplateKey, List<NbiAttr> nbiAttrList, NotifType notifType, SMSContext.SmsSendResultListener smsListener) {
        SettingsModel settings = App.getInstance().getSettings();
        String smsTemplate = settings.get(smsTemplateKey);
        String smsText = StringUtils.isNotBlank(smsTemplate) ? Notification.fillTemplate(smsTemplate, templateReplacements) : null;
        NbiAttr phoneAttr = Tools.getAttrByName(nbiAttrList, "Operator-Phone");
        if (phoneAttr != null && smsText != null) {
            return SendSms.send(phoneAttr.getValue(), smsText, domain, "", notifType, smsListener);
        }
        return false;
    }

    /**
     * No local text is built here, since the server expands templateId with templateReplacements,
     * so a missing phone attribute is the only early exit.
     */
    public static boolean sendSmsNotificationTemplated(String domain, Map<String, String> templateReplacements,
                                                       String templateId, List<NbiAttr> nbiAttrList,
                                                       NotifType notifType, SMSContext.SmsSendResultListener smsListener) {

        NbiAttr phoneAttr = Tools.getAttrByName(nbiAttrList, "Operator-Phone");
        if (phoneAttr != null) {
            return SendSms.send(phoneAttr.getValue(), templateId, templateReplacements, domain, "", notifType, smsListener);
        }

        return false;
    }


    /**
     * Turns templateKeys into variable values taken from the user's fields, then sends templateId
     * with the user's phone, domain and SSID.
     */
    public static boolean sendSmsNotification(User user,
                                              String templateId,
                                              Map<String, String> templateKeys,
                                              NotifType type,
                                              SMSContext.SmsSendResultListener smsListener) {

        Map<String, String> templateVariables = fillTemplate(templateKeys, user);

        return send(user.getPhone(), templateId, templateVariables, user.getDomain(), user.getSsid(), type, smsListener);
    }

    // Maps template variable names to the user values resolved by their keys
    private static Map<String, String> fillTemplate(Map<String, String> templateKeys, User user) {
        Map<String, String> templateVariables = new HashMap<>();
        for (Map.Entry<String, String> keyValue : templateKeys.entrySet()) {
            // Example: {"login-key" -> "LOGIN", "foo" -> "X"} yields {"LOGIN" -> user.getName()},
            // and "foo" is dropped. If two keys name the same variable, the entry visited last
            // wins, and HashMap iteration order is not defined.
            Function<User, String> parameterResolver = PARAMETER_RESOLVER.get(keyValue.getKey());
            if (parameterResolver != null) {
                templateVariables.put(keyValue.getValue(), parameterResolver.apply(user));
            }
        }
        return templateVariables;
    }

    /**
     * Sends literal text built from the settings template for this user, unlike the templateId
     * overload above, which leaves expansion to the server.
     */
    public static boolean sendSmsNotification(User user, Setting smsTemplateKey, NotifType notifType, SMSContext.SmsSendResultListener smsListener) {
        String smsBody = Notification.fillTemplate(user, smsTemplateKey, true);
        return SendSms.send(user.getPhone(), smsBody, user.getDomain(), user.getSsid(), notifType, smsListener);
    }

    private static boolean send(String phone, String message, String domain, String ssid, NotifType type, SMSContext.SmsSendResultListener listener) {
        // A missing setting reads as false, so SMS stays off unless it is explicitly enabled.
        boolean enabled = Convert.getBoolean(App.getInstance().getSettings().get("snmp.smsenabled", null), false);
        if (!enabled)
            return false;

        // The phone is logged before the empty check, so empty numbers appear in the log too.
        Log.L.info("SendToSupport: toPhone = %s", phone);
        if (StringTools.isEmpty(phone)) {
            return false;
        }

        try {
            NotificationClient client = NotificationClient.getInstance();
            client.sendSMS(new SMSContext(phone, domain, ssid, message, type, CurrentUser.get(), listener));
            // True only means sendSMS returned without throwing, not that the message was
            // delivered.
            return true;
        } catch (CyberixException ee) {
            // Wraps the failure in a ResponseContext holding a rebuilt request and an NgwException
            // carrying the same message, so the listener gets the failure through its usual result
            // callback. The listener is dereferenced here, so callers must pass a non-null one.
            ResponseContext<SendSmsRequest, SendSmsResponse> resp = new ResponseContext<>(new SendSmsRequest(phone, message), new NgwException(ee.getMessage()));
            listener.result(CurrentUser.get(), resp);
            return false;
        }
    }

    /**
     * Templated counterpart of the literal send: the SMSContext gets a null message, and the text
     * comes from templateId and variables.
     */
    private static boolean send(String phone,
                                String templateId,
                                Map<String, String> variables,
                                String domain,
                                String ssid,
                                NotifType type,
                                SMSContext.SmsSendResultListener listener) {

        boolean enabled = Convert.getBoolean(App.getInstance().getSettings().get("snmp.smsenabled", null), false);
        if (!enabled)
            return false;

        // Unlike the literal overload, this checks the phone before logging and records the
        // notification type at debug level.
        if (StringTools.isEmpty(phone)) {
            Log.L.debug(() -> "Phone not found while trying to send message: " + type);
            return false;
        }

        Log.L.info("SendToSupport: toPhone = %s", phone);

        try {
            NotificationClient client = NotificationClient.getInstance();
            client.sendTemplatedSms(new SMSContext(phone, domain, ssid, null, type, CurrentUser.get(), listener), templateId, variables);
            return true;
        } catch (CyberixException ee) {
            // The failure response rebuilds a SendTemplatedSmsRequest with the same phone,
            // template id and variables.
            ResponseContext<SendTemplatedSmsRequest, SendSmsResponse> resp = new ResponseContext<>(new SendTemplatedSmsRequest(phone, templateId).setParams(variables), new NgwException(ee.getMessage()));
            listener.result(CurrentUser.get(), resp);
            return false;
        }
    }

    /**
     * Synchronous literal send to an explicit phone. Template text is filled through
     * SendEmail.fillTemplate, and any CyberixException from the client reaches the caller.
     */
    public static void notifySystemUser(String phone, Map<String, String> templateReplacements, Setting smsTemplateKey, NotifType type) throws CyberixException {
        SettingsModel settings = App.getInstance().getSettings();
        String smsTemplate = settings.get(smsTemplateKey);
        String smsText = (StringUtils.isNotBlank(smsTemplate)) ? SendEmail.fillTemplate(smsTemplate, templateReplacements) : null;
        // The boolean from send is dropped, so a caller cannot tell a disabled SMS setting from a
        // successful send.
        send(phone, smsText, type);
    }

    public static void notifySystemUserTemplated(String phone, String templateId, Map<String, String> variables, NotifType notifType) throws CyberixException {
        send(phone, notifType, templateId, variables);
    }


    /**
     * An empty phone is an error here, thrown as MessageException, while the asynchronous
     * overloads just return false.
     */
    private static boolean send(String phone, NotifType notifType, String templateId, Map<String, String> variables) throws CyberixException {
        if (!Convert.getBoolean(App.getInstance().getSettings().get("snmp.smsenabled", null), false))
            return false;

        if (StringTools.isEmpty(phone))
            throw new MessageException("Support phone is absent.");

        Log.L.info("SendToSupport: toPhone = %s", phone);

        NotificationClient client = NotificationClient.getInstance();
        // Blocks until the client returns. Client exceptions are not caught, so they propagate to
        // the caller.
        client.sendTemplatedSmsSync(phone, null, "", notifType, templateId, variables);

        return true;
    }

    private static boolean send(String phone, String message, NotifType type) throws CyberixException {
        if (!Convert.getBoolean(App.getInstance().getSettings().get("snmp.smsenabled", null), false))
            return false;

        Log.L.info("SendToSupport: toPhone = %s", phone);

        if (StringTools.isEmpty(phone))
            throw new MessageException("Support phone is absent.");

        NotificationClient client = NotificationClient.getInstance();
        // Built with a null listener, an empty domain and a null SSID, since no result callback is
        // used on this synchronous path.
        client.sendSMSSync(new SMSContext(phone, "", null, message, type, CurrentUser.get(), null));

        return true;
    }
}
