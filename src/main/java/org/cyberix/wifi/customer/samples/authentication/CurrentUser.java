/*
 * Reads and writes the logged-in user's UserInfo as an attribute of the current VaadinSession,
 * keyed by this class's canonical name. get tolerates a missing session or attribute and hands
 * back an empty UserInfo. set changes the attribute under the session lock. getSessionWrapped
 * exposes the session only when it is an EventDrivenVaadinSession. All methods are static and act
 * on whichever session is current for the calling thread.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.VaadinSession;

import java.util.Optional;

/**
 * The logged-in user of the current Vaadin session, kept as a session attribute.
 */
public final class CurrentUser {

    /**
     * Session attribute that holds the user's UserInfo.
     */
    public static final String CURRENT_USER_SESSION_ATTRIBUTE_KEY = CurrentUser.class.getCanonicalName();

    /**
     * Holds only static methods, so it has no instances.
     */
    private CurrentUser() {
    }

    /**
     * Never returns null: without a session or a logged-in user, a new empty UserInfo.
     */
    public static UserInfo get() {
        VaadinSession session = VaadinSession.getCurrent();
        // The pattern match checks the type and binds in one step, so a value of another type
        // under the key counts as no user.
        if (session != null && session.getAttribute(CURRENT_USER_SESSION_ATTRIBUTE_KEY) instanceof UserInfo userInfo) {
            return userInfo;
        }
        // This fresh object is not stored in the session, so changes made to it are lost unless
        // passed to set.
        return new UserInfo();
    }

    /**
     * Stores the user in the current session; null removes it. Needs a current session.
     */
    public static void set(UserInfo userInfo) {
        VaadinSession session = VaadinSession.getCurrent();
        // Session attributes can be reached from several request threads, so the write runs under
        // the session's lock. The unlock in finally frees the lock even when setAttribute throws.
        session.getLockInstance().lock();
        try {
            session.setAttribute(CURRENT_USER_SESSION_ATTRIBUTE_KEY, userInfo);
        } finally {
            session.getLockInstance().unlock();
        }
    }

    /**
     * The current session when it is the program's own session type.
     */
    public static Optional<EventDrivenVaadinSession> getSessionWrapped() {
        return VaadinSession.getCurrent() instanceof EventDrivenVaadinSession session
                ? Optional.of(session) : Optional.empty();
    }
}
