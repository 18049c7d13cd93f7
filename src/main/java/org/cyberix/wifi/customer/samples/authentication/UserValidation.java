/*
 * Ends other UI sessions of the same operator. It walks every HTTP session held by
 * HttpSessionCollector and takes the Vaadin sessions inside each one, except the current one. It
 * closes those whose stored user attribute is a UserInfo with the same login, and it invalidates
 * their HTTP session. A failure on one session is logged, and the loop moves on to the rest.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;

import java.util.Collection;
import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.cyberix.wifi.customer.HttpSessionCollector;
import org.cyberix.wifi.customer.logging.Log;

public final class UserValidation {

    private UserValidation() {}

    /**
     * The current Vaadin session is removed from each collection before matching, so the caller's
     * own session is never closed even though it has the same login.
     */
    public static void removeDuplicateSessions(UserInfo userInfo) {
        // Проверить, что в системе есть сессии с таким же логином и отсечь их.
        for (HttpSession httpSession : HttpSessionCollector.getSessions().values()) {
            try {
                var vaadinSessions = VaadinSession.getAllSessions(httpSession);
                Log.L.info("Exclude " + VaadinSession.getCurrent());
                vaadinSessions.remove(VaadinSession.getCurrent());
                removeDuplicateSessions(vaadinSessions, userInfo.getLogin());
            } catch (Exception e) {
                Log.L.warn(() -> "Failed to get Vaadin sessions from HttpSession: " + e.getMessage());
            }
        }
    }

    /**
     * A null login matches nothing, so nothing is closed.
     */
    private static void removeDuplicateSessions(Collection<VaadinSession> vaadinSessions, String login) {
        if (login == null) {
            return;
        }
        for (var vaadinSession : vaadinSessions) {
            try {
                // The close runs only if the session's stored user is a UserInfo whose login
                // equals the given one; any other attribute value is skipped.
                Runnable closeIfSameLogin = () -> Optional.ofNullable(vaadinSession.getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY))
                        .filter(UserInfo.class::isInstance)
                        .map(UserInfo.class::cast)
                        .map(UserInfo::getLogin)
                        .filter(login::equals)
                        .ifPresent(l -> {
                            // Уничтожить сессию
                            Log.L.info("Close " + vaadinSession);
                            vaadinSession.close();
                            // The wrapped HTTP session is invalidated as well, so the closed user
                            // cannot go on with that browser session.
                            Optional.ofNullable(vaadinSession.getSession()).ifPresent(WrappedSession::invalidate);
                            Log.L.info(() -> "Closed old session for user '" + l + "'.");
                        });
                // Runs under the session's lock: at once when this thread holds it already,
                // otherwise as soon as its holder releases it.
                if (vaadinSession.hasLock()) {
                    closeIfSameLogin.run();
                } else {
                    vaadinSession.access(closeIfSameLogin);
                }
            } catch (Exception e) {
                // The exception is logged so that one failing session does not stop the other
                // sessions from being checked.
                Log.L.warn(() -> "Failed to close Vaadin session for '" + login + "': " + e.getMessage(), e);
            }
        }
    }
}
