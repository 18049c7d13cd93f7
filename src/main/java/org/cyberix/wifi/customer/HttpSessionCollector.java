/*
 * Registered as a servlet listener, it puts each new session into one static map under its id and
 * removes it when the session is destroyed. getSessions returns that same map, so its contents
 * change as sessions come and go.
 */
package org.cyberix.wifi.customer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the open HTTP sessions, by session id, from their creation until they are destroyed.
 */
@WebListener
public class HttpSessionCollector implements HttpSessionListener {
    /**
     * Concurrent map, because the container can create and destroy sessions on several threads at
     * once.
     */
    private static final Map<String, HttpSession> SESSIONS = new ConcurrentHashMap<>();

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        SESSIONS.put(event.getSession().getId(), event.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        SESSIONS.remove(event.getSession().getId());
    }

    public static Map<String, HttpSession> getSessions() {
        return SESSIONS;
    }
}
