package org.cyberix.wifi.customer.samples.sessions;

import com.vaadin.server.VaadinSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.HttpSessionCollector;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Класс управления списком открытых сессий
 */
public final class SessionManager {

    private SessionManager() { }

    /**
     * Resolved once when the class is initialised, not on each call.
     */
    private static final String GUEST_NAME = Msg.getMessage("SessionsDebugPanel.guest");

    /**
     * Получение списка сессий
     * @return список сессий
     */
    public static Collection<SessionItem> getSessions() {

        // Список сессий
        List<SessionItem> items = new ArrayList<>();

        // One HTTP session can hold several Vaadin sessions, so each one yields zero or more rows.
        for (HttpSession httpSession : HttpSessionCollector.getSessions().values()) {
            
            Collection<VaadinSession> vaadinSessions;
            // An HTTP session invalidated in the meantime throws IllegalStateException; it is
            // skipped so one stale session does not abort the whole list.
            try {
                vaadinSessions = VaadinSession.getAllSessions(httpSession);
            } catch (IllegalStateException e) {
                Log.L.warn("Failed to get Vaadin sessions from HttpSession");
                e.printStackTrace();
                
                // Пропускаем сессию в списке
                continue;
            }
            for (VaadinSession vaadinSession : vaadinSessions) {
              
              final UserInfo info = (UserInfo) vaadinSession.getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
              SessionItem si;
              // No user info means nobody has logged in there; the row shows the guest name and
              // "-" for domain and IP.
              if (info != null) {
                  si = new SessionItem(info.getLogin(), info.getDomainsStr(), info.getIp(), vaadinSession);
              } else {
                  si = new SessionItem(GUEST_NAME, "-", "-", vaadinSession);
              }
              items.add(si);
              
            }
        }

        return items;
    }

    /**
     * Закрыть сессии
     * @param sessions набор закрываемых сессий
     */
    static void closeSessions(Collection<SessionItem> sessions) {
        // Each session's user is flagged as logged out before that session is closed; both run
        // under the session's own lock, in this order.
        logoutUsersInSessions(sessions);
        sessions.forEach(s -> {
            VaadinSession session = s.getVaadinSession();            
            session.access(() -> {
                session.close();
                // The wrapped HTTP session is invalidated only when it is still attached after close.
                if (session.getSession() != null) {
                    session.getSession().invalidate();
                }
            });
        });
    }

    /**
     * Разлогинить пользователя в переданных сессиях
     * @param sessions набор сессий, в которых пользователи разлогиниваются
     */
    private static void logoutUsersInSessions(Collection<SessionItem> sessions) {
        sessions.forEach(s -> s.getVaadinSession().access(() -> {
            UserInfo info = (UserInfo) s.getVaadinSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);            
            // Sessions without user info are left as they are.
            if (info != null) 
                info.setLogout(true);
        }));
    }
}
