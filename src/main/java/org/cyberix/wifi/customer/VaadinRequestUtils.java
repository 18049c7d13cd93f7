/*
 * Classifies Vaadin requests by the service name that follows the servlet path in the request URI.
 */
package org.cyberix.wifi.customer;

import javax.servlet.http.HttpServletRequest;

public final class VaadinRequestUtils {
    private VaadinRequestUtils() {
    }

    public static boolean isPushRequest(HttpServletRequest request) {
        return isServiceRequest("PUSH", request);
    }

    public static boolean isHeartbeatRequest(HttpServletRequest request) {
        return isServiceRequest("HEARTBEAT", request);
    }

    public static boolean isUIDLRequest(HttpServletRequest request) {
        return isServiceRequest("UIDL", request);
    }

    public static boolean isServiceRequest(String serviceName,
                                           HttpServletRequest request) {
        // This is a prefix match. With context "/app" and servlet path "/ui", the URI
        // "/app/ui/HEARTBEAT/?v-uiId=0" counts as a heartbeat request.
        return request.getRequestURI().startsWith(request.getContextPath() +
                request.getServletPath() + "/" + serviceName);
    }
}
