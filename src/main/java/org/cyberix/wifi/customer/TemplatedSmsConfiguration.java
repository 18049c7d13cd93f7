/*
 * Holds SMS template settings that Spring Boot binds from properties under wifi.templated. Every
 * map getter returns an empty map instead of null, so callers can read without null checks. The
 * password-reset map is split further into its link and password entries. Templated sending stays
 * off unless enabled is set to true.
 */
package org.cyberix.wifi.customer;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "wifi.templated")
public class TemplatedSmsConfiguration {

    /**
     * Key-name constants; within this class only LINK and PASSWORD are read, as the outer keys of
     * passwordReset.
     */
    public static final String LINK_KEY = "link-key";
    public static final String PASSWORD_KEY = "password-key";

    public static final String SSID_KEY = "ssid-key";
    public static final String DOMAIN_KEY = "domain-key";
    public static final String LOGIN_KEY = "login-key";

    public static final String TEMPLATE_ID = "templateId";

    public static final String LINK = "link";
    public static final String PASSWORD = "password";

    private Map<String, String> enterprise;
    private Map<String, String> personal;

    private Map<String, Map<String, String>> passwordReset;

    private Map<String, Map<String, String>> accountCrud;

    private boolean enabled = false;

    public Map<String, String> getEnterprise() {
        // The empty fallback is immutable, so writing into a result obtained before any setter
        // call throws UnsupportedOperationException.
        return enterprise != null ? enterprise : Collections.emptyMap();
    }

    public Map<String, String> getPersonal() {
        return personal != null ? personal : Collections.emptyMap();
    }

    public void setEnterprise(Map<String, String> enterprise) {
        this.enterprise = enterprise;
    }

    public void setPersonal(Map<String, String> personal) {
        this.personal = personal;
    }

    public void setAccountCrud(Map<String, Map<String, String>> accountCrud) {
        this.accountCrud = accountCrud;
    }

    public Map<String, Map<String, String>> getAccountCrud() {
        return accountCrud != null ? accountCrud : Collections.emptyMap();
    }

    public Map<String, Map<String, String>> getPasswordReset() {
        return passwordReset != null ? passwordReset : Collections.emptyMap();
    }

    public void setPasswordReset(Map<String, Map<String, String>> passwordReset) {
        this.passwordReset = passwordReset;
    }

    public Map<String, String> getPasswordResetLinkSettings() {
        // For passwordReset = {link: {templateId: 7}} this yields {templateId: 7}, while
        // getPasswordResetPasswordSettings yields an empty map because the password key is absent.
        // A null passwordReset gives an empty map as well.
        return Optional.ofNullable(passwordReset)
                .map(it -> it.get(LINK))
                .orElse(Collections.emptyMap());
    }

    public Map<String, String> getPasswordResetPasswordSettings() {
        return Optional.ofNullable(passwordReset)
                .map(it -> it.get(PASSWORD))
                .orElse(Collections.emptyMap());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
