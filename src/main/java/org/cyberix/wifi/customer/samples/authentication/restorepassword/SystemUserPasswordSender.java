/*
 * Builds password-restore notifications: the public sendUrl makes a random token, puts it into a
 * link to the restore page, records login, token and creation time in a RestorePasswordD, and
 * passes these with a message template to the subclass's sendUrl overload. Subclasses choose how
 * delivery happens, supply the link's type value, and deliver a given new password through
 * sendPassword. The link base comes from the configured cabinet URL, or, when that setting is
 * empty, from the current Vaadin request and page location, so that path needs an active request
 * and UI.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;

/**
 * Sender of generate password or url page for password change.
 */
public abstract class SystemUserPasswordSender {

    /**
     * Placeholder keys for notification templates; only TEMPLATE_KEY_LINK is filled here, by
     * getUrlTemplateReplacements.
     */
    protected static final String TEMPLATE_KEY_LINK = "%link%";
    protected static final String TEMPLATE_KEY_PASSWORD = "%password%";
    /**
     * Query parameter names of the restore link; SMS and EMAIL are type values available to
     * subclasses.
     */
    public static final String LOGIN = "login";
    public static final String TYPE = "type";
    public static final String HASH = "hash";
    public static final String SMS = "sms";
    public static final String EMAIL = "email";
    private static final String AMPERSAND = "&";
    private static final String RESTORE = "restorePassword";
    private static final String QUESTION = "?";

    public static final String SLASH = "/";
    public static final String COLON = ":";

    private static final String LOCAL_AUTH_IN_URL = "local_auth/";

    /**
     * One generator shared by all instances to draw the token's random digits.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    protected SystemUserPasswordSender() {
    }

    /**
     * Send Url to the page that allows user to change the password.
     */
    public void sendUrl(UserInfo userInfo) {
        String hash = generateHash();
        Map<String, String> templateReplacements = getUrlTemplateReplacements(userInfo, hash);

        Setting notificationTemplate = getUrlNotificationTemplate();
        // The creation time is stored with the token so the subclass receives it in the record.
        long systemCurrent = System.currentTimeMillis();
        Date creationDate = new Date(systemCurrent);
        RestorePasswordD restorePasswordD = new RestorePasswordD(userInfo.getLogin(), hash, creationDate);

        sendUrl(templateReplacements, notificationTemplate, restorePasswordD, userInfo);

    }

    protected abstract void sendUrl(final Map<String, String> templateReplacements,
                                    final Setting notificationTemplate, final RestorePasswordD restorePasswordDocument, final UserInfo userInfo);

    protected Map<String, String> getUrlTemplateReplacements(UserInfo userInfo, String hash) {
        final String link = generateUniqueLink(userInfo, hash);
        Map<String, String> templateReplacements = new HashMap<>();
        templateReplacements.put(TEMPLATE_KEY_LINK, link);
        return templateReplacements;
    }

    protected Setting getUrlNotificationTemplate() {
        return Setting.MESSAGE_TEMPLATE_AUTH_USER_PWD_REQUEST;
    }

    /**
     * Send generate Password.
     */
    public abstract void sendPassword(final String newPassword, UserInfo userInfo) throws CyberixException;

    /**
     * Joins the base URL with three query parameters; with login bob, type sms and token h the
     * result is base?login=bob&type=sms&hash=h.
     */
    protected String generateUniqueLink(final UserInfo userInfo, final String hash) {
        StringBuilder sb = new StringBuilder();
        sb.append(composeURL()).append(QUESTION);
        sb.append(LOGIN).append("=").append(userInfo.getLogin()).append(AMPERSAND);
        sb.append(TYPE).append("=").append(getType()).append(AMPERSAND);
        sb.append(HASH).append("=").append(hash);
        return sb.toString();
    }

    /**
     * Draws 32 random decimal digits, hashes them with MD5 into 16 bytes and returns them as 32
     * lowercase hex characters; if MD5 is unavailable the stack trace is printed and an empty
     * string is returned.
     */
    protected String generateHash() {
        // numeric seed from a cryptographically strong source
        String randomString = RandomStringUtils.random(32, 0, 0, false, true, null, SECURE_RANDOM);
        StringBuilder stringBuffer = new StringBuilder();

        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("MD5"); // $NON-NLS-1$

            byte[] messageDigestMD5 = messageDigest.digest(randomString.getBytes(StandardCharsets.UTF_8));

            for (byte bytes : messageDigestMD5) {
                // Masking turns the signed byte into 0 to 255, so a byte of -1 prints as ff.
                stringBuffer.append("%02x".formatted(bytes & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    private String composeURL() {
        // the configured cabinet address is used, not the host the request names
        String cabUrl = App.getInstance().getSettings().get(Setting.WIFI_CAB_URL);
        // A trailing slash is added only when missing, so both x and x/ give x/restorePassword.
        if (!cabUrl.isEmpty()) {
            return (cabUrl.endsWith(SLASH) ? cabUrl : cabUrl + SLASH) + RESTORE;
        }
        StringBuilder url = new StringBuilder();
        // The cast expects the current request to be a servlet request.
        VaadinServletRequest request = (VaadinServletRequest) VaadinService.getCurrentRequest();
        String serverName = request.getServerName();
        String scheme = request.getScheme();
        int serverPort = request.getServerPort();
        WiFiCustomerUI wiFiCustomerUI = WiFiCustomerUI.get();
        URI location = wiFiCustomerUI.getPage().getLocation();
        String pathInfo = location.getPath();
        // Normalising to a leading and trailing slash lets the suffix check and the RESTORE append
        // work; app/local_auth becomes /app/local_auth/, then /app/, then ending in
        // /app/restorePassword.
        if (!pathInfo.startsWith(SLASH)) {
            pathInfo = SLASH + pathInfo;
        }
        if (!pathInfo.endsWith(SLASH)) {
            pathInfo = pathInfo + SLASH;
        }
        url.append(scheme).append(COLON).append(SLASH).append(SLASH);
        url.append(serverName).append(COLON);
        // The port is always written, even when it is the scheme's default.
        url.append(serverPort);
        pathInfo = removeLocalAuthFromUlr(pathInfo);
        url.append(pathInfo);
        url.append(RESTORE);
        return url.toString();
    }

    private static String removeLocalAuthFromUlr(final String pathInfo) {
        String res = pathInfo;
        // Only a trailing local_auth/ segment is removed; one earlier in the path stays.
        if (res.endsWith(LOCAL_AUTH_IN_URL)) {
            res = res.substring(0, res.length() - LOCAL_AUTH_IN_URL.length());
        }
        return res;
    }

    /**
     * The value placed in the link's type parameter.
     */
    protected abstract String getType();

}
