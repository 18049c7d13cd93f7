/*
 * Looks up an authentication user through the NBI service port and wraps the first matching
 * attribute entry in a UserInfo. It also chooses which injected SystemUserPasswordSender bean
 * should deliver a restored password. That choice depends on the requested type and, for SMS, on
 * whether templated SMS is enabled in the configuration.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import java.util.Map;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArray;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArrayResponse;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemUserPwdChanger {
    /**
     * Spring fills this map with every SystemUserPasswordSender bean, keyed by bean name. The keys
     * used below ("email", "sms", "templated") must match those names.
     */
    private final Map<String, SystemUserPasswordSender> senderMap;
    /**
     * Its enabled flag decides whether SMS requests go to the "templated" sender or the plain
     * "sms" one.
     */
    private final TemplatedSmsConfiguration configuration;

    public static final String LOGIN = "login";
    public static final String TYPE = "type";
    public static final String HASH = "hash";

    public static final String SMS = "sms";
    public static final String EMAIL = "email";
    public static final String TEMPLATED = "templated";

    public static final String SLASH = "/";
    public static final String COLON = ":";
    public static final String ERROR = "error";

    @Autowired
    public SystemUserPwdChanger(Map<String, SystemUserPasswordSender> senderMap, TemplatedSmsConfiguration configuration) {
        this.senderMap = senderMap;
        this.configuration = configuration;
    }

    /**
     * Failures come back as exceptions with localized messages, and the original cause is not
     * attached. A NullPointerException raised anywhere in the try block is reported as an
     * unavailable NBI port. Any other exception is replaced by the non-existent-user message.
     */
    public UserInfo getUserInfo(String userName) throws Exception {
        try {
            NbiAuthUserArrayResponse nbiAuthUserResponse = DataService.systemAction(
                    () -> App.getInstance().getServiceNbiPort().getAuthUserList(null, null, userName, 1, 1, null, null));
            // The same non-existent-user message is used here as in the generic catch below. A
            // failure raised by this check ends up showing the same text either way.
            DataService.checkResponse(nbiAuthUserResponse, Msg.getMessage("auth_user.error.non_exist", userName));
            NbiAuthUserArray nbiAuthUser = nbiAuthUserResponse.getResponse();

            // An unknown user gives null, not an exception. Only the first attribute entry is
            // used.
            if (nbiAuthUser == null || nbiAuthUser.getAttr() == null || nbiAuthUser.getAttr().size() == 0) {
                return null;
            } else {
                return new UserInfo(nbiAuthUser.getAttr().get(0));
            }
        } catch (NullPointerException n) {
            Log.L.error("NBI port is unavailable");
            throw new Exception(Msg.getMessage("auth_user.error.unavailable_nbi_port"));
        } catch (Exception e) {
            throw new Exception(Msg.getMessage("auth_user.error.non_exist", userName));
        }
    }

    /**
     * Any type other than "email", including null, falls back to SMS.
     */
    public SystemUserPasswordSender getSenderByType(String type) {
        // Calling equals on the constant rather than on type means a null type does not throw and
        // simply takes the SMS branch.
        if (EMAIL.equals(type)) {
            return getEmailSender();
        } else {
            return getSmsSender();
        }
    }

    private SystemUserPasswordSender getEmailSender() {
        return senderMap.get(EMAIL);
    }

    private SystemUserPasswordSender getSmsSender() {
        // The flag is read on each call, not once at construction, so every lookup uses the
        // configuration's current answer.
        boolean isTemplatedSend = configuration.isEnabled();
        // If the selected bean is not registered, this returns null.
        return isTemplatedSend ? senderMap.get(TEMPLATED) : senderMap.get(SMS);
    }

}
