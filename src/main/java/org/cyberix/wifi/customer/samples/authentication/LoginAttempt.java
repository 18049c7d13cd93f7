package org.cyberix.wifi.customer.samples.authentication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.ui.exceptions.UserException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;

/**
 * Counts failed login attempts per address and locks addresses that exceed the limit.
 */
public final class LoginAttempt {

    /**
     * Blocking time in seconds (60 seconds * 10 minutes = 600 secs = 10 mins).
     */
    public static final long LOCK_TIME = 60 * 10;
    /**
     * failed attempts counter when the Account locked.
     */
    private static int lockCount = 5;
    /**
     * Lock start dates by address.
     */
    private static Map<String, Date> lockDate = new HashMap<String, Date>();
    /**
     * Failed attempts count by address.
     */
    private static Map<String, Integer> loginAttempt = new HashMap<String, Integer>();

    // Utility class
    private LoginAttempt() {
    }

    /**
     * Sets the initial setting for a blockage of the log in the system.
     */
    public static void init() {
        // A zero or negative setting keeps the current limit, which starts at 5.
        int lc = Convert.getInt(App.getInstance().getSettings().get("snmp.countblock", null), 5);
        if (lc > 0) {
            lockCount = lc;
        }
    }

    /**
     * Sets the addition of failed attempts of input address.
     *
     * @param address the Address of trying to enter
     */
    public static synchronized void inc(String address) {
        // The counter is cleared by reset after a successful sign-in, or when isLocked finds an
        // expired lock.
        int attempt = 0;
        if (loginAttempt.get(address) != null) {
            attempt = loginAttempt.get(address);
        }

        attempt++;
        loginAttempt.put(address, attempt);

        // The lock start is set once, so further failures during a lock do not extend it.
        if (attempt >= lockCount && !lockDate.containsKey(address)) {
            lockDate.put(address, new Date());
        }
    }

    /**
     * Clears the failed attempts of an address after a successful sign-in.
     *
     * @param address the Address of trying to enter
     */
    public static synchronized void reset(String address) {
        loginAttempt.remove(address);
    }

    /**
     * Checks an address on locking.
     *
     * @param address the Address of trying to enter
     * @throws UserException if user is blocked
     */
    public static synchronized void isLocked(String address) throws UserException {
        // A null or empty address is never locked.
        if (address == null || address.isEmpty()) {
            return;
        }

        Date date = lockDate.get(address);
        if (date == null) {
            return;
        }

        // Example: locked 125 s ago gives 125 < 600, and the message shows (600 - 125) / 60 + 1 =
        // 8 minutes.
        long sec = (new Date().getTime() - date.getTime()) / 1000;
        if (sec < LOCK_TIME) {
            throw new UserException(
                    Msg.getMessage("authentication.error.loginfailed.caption"),
                    Msg.getMessage("authentication.error.limitexceed.description", (LOCK_TIME - sec) / 60 + 1),
                    new Object[0]);
        } else {
            // After expiry both entries are removed, so counting starts again from zero. This
            // happens only when isLocked is called.
            lockDate.remove(address);
            loginAttempt.remove(address);
        }
    }
}
