/*
 * Remembers a logged-in browser through the auth_hash cookie. updateUserHash makes a random
 * 32-byte token, stores it through UserProfileStorage and sets it as a cookie lasting
 * Cons.DURATION_SEC_TWO_HOUR seconds. isPassed later reads the cookie and asks the storage to
 * confirm it. It then requires a current user and a successful timestamp update, and re-sends the
 * cookie with the same value and full duration. Storage errors are logged and give false.
 */
package org.cyberix.wifi.customer.auth;

import java.security.SecureRandom;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.Cons;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.CookieManager;
import org.cyberix.wifi.customer.tools.StringTools;

public class CookieBasedAuth {
    private static final String COOKIE_NAME = "auth_hash";
    private static final int TOKEN_BYTES = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final UserProfileStorage storage;

    public CookieBasedAuth() {
        this.storage = UserProfileStorage.getInstance();
    }

    /**
     * Every check must pass in turn, and the cookie is refreshed only on full success. Any of
     * these returns false: an empty cookie or stored hash, a mismatch, no current user, a failed
     * timestamp update or a CyberixException.
     */
    public boolean isPassed() {
        String cookieHash = CookieManager.getInstance().getCookieValue(COOKIE_NAME);

        if (StringTools.isEmpty(cookieHash)) {
            return false;
        }

        try {
            String dbHash = storage.checkUserHash(cookieHash);

            if (StringTools.isEmpty(dbHash)) {
                return false;
            }

            if (cookieHash.equals(dbHash)) {

                if (CurrentUser.get().isEmpty()) {
                    return false;
                }

                if (!storage.updateHashTimeStamp()) {
                    return false;
                }

                this.updateRequestCookie(cookieHash);
                return true;
            }
            return false;
        }  catch (CyberixException e) {
            Log.FILE.error("Error cookie auth", e);
        }
        return false;
    }

    /**
     * An empty login returns false without touching storage or cookie. The cookie is set only
     * after the storage accepted the new token.
     */
    public boolean updateUserHash(String userLogin) {

        if(StringTools.isEmpty(userLogin)) {
            return false;
        }

        try {
            String hash = generateToken();
            storage.updateUserHash(hash);
            this.updateRequestCookie(hash);
            return true;
        } catch (CyberixException e) {
            Log.FILE.error("Error cookie auth", e);
        }

        return false;
    }

    /**
     * The result is always true.
     */
    private boolean updateRequestCookie(String hash) {
        CookieManager.getInstance()
                .setCookie(COOKIE_NAME, hash, Cons.DURATION_SEC_TWO_HOUR.intValue(), true, true);
        return true;
    }

    private static String generateToken() {
        byte[] tokenBytes = new byte[TOKEN_BYTES];
        RANDOM.nextBytes(tokenBytes);
        return convertByteArrayToHexString(tokenBytes);
    }

    /**
     * Each byte is masked to 0..255 and 0x100 is added, so toString gives three hex digits;
     * dropping the leading 1 keeps a zero pad. For example, byte 0x0A becomes 0x10A, then "10a",
     * then "0a". A 32-byte token therefore yields 64 lowercase hex characters.
     */
    private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte arrayByte : arrayBytes) {
            stringBuffer.append(Integer.toString((arrayByte & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return stringBuffer.toString();
    }

}
