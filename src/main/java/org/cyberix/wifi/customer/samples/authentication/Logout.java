/*
 * Ends a user's web session and builds the URIs that point the browser at the SSO logout path.
 * logout marks the current user as logged out, resets the static labels, captions and names held
 * by many enums and services, and invalidates the HTTP session. It then either redirects SSO users
 * to the path from getSsoLogoutURIPath or reloads the page. All three URI builders share one
 * shape: the servlet context path plus "/sso/logout", logged at debug level, with the current page
 * location as the fallback on a syntax error. They differ in how much of the current page address
 * they keep.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.apache.http.client.utils.URIBuilder;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.ap.AccessParamsDataService;
import org.cyberix.wifi.customer.samples.authtype.AuthTypes;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.ApMapTabE;
import org.cyberix.wifi.customer.samples.maps.AvailableId;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.samples.maps.RangeId;
import org.cyberix.wifi.customer.samples.notification.NotificationType;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statsauthmethods.EapMethodTypes;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class Logout {

    private Logout() {
    }

    /**
     * Logs user out
     */
    public static void logout() {
        Log.L.debug("Logout.....");
        stopForRadius();
        Log.L.debug("Logout for user: " + CurrentUser.get());
        // The flag is set before the session is invalidated; the same current user is read again
        // afterwards to pick the redirect.
        CurrentUser.get().setLogout(Boolean.TRUE);

        // These resets clear state kept in static holders, which outlive any single session
        // because static fields belong to the class, not to a user.
        Msg.clearEnums();
        AccessParamsDataService.getInstance().resetDefined();
        TabManId.resetAllLabels();
        TabManType.resetAllLabelsAndDescriptions();
        AuthTypes.resetAllCaptions();
        EapMethodTypes.resetAllCaptions();
        SmsOutLangLabel.resetAllLabels();
        B2BStatAction.resetAllLabels();
        NbiDataStatisticService.PcrfSessTypes.resetAllLabels();
        AvailableId.resetAllNames();
        OttMod.resetAllNames();
        ApEsrTypeId.resetAllNames();
        RangeId.resetAllNames();
        ApMapTabE.resetAllLabels();
        NotificationType.resetAllLabels();

        // Invalidates only when both a Vaadin session and its underlying HTTP session exist.
        Optional.ofNullable(VaadinSession.getCurrent()).map(VaadinSession::getSession).
                ifPresent(WrappedSession::invalidate);
        // SSO users are sent to the SSO logout path; others get a page reload, which brings back
        // the login screen.
        if (CurrentUser.get().isSSOuser()) {
            Page.getCurrent().setLocation(getSsoLogoutURIPath());
        } else {
            Page.getCurrent().reload();
        }
    }

    /**
     * Relative URI with a path only, e.g. context path "/cab" gives "/cab/sso/logout". On a syntax
     * error it falls back to the current page location.
     */
    public static URI getSsoLogoutURIPath() {
        try {
            URIBuilder logoutURIBulder = new URIBuilder();
            logoutURIBulder.setPath(VaadinServlet.getCurrent().getServletContext().getContextPath()
                    + "/sso/logout");
            // build is called twice, once for the log line and once for the result, so two equal
            // but separate URI objects are made.
            Log.L.debug("logoutURIBulder: %s", logoutURIBulder.build().toString());
            return logoutURIBulder.build();
        } catch (URISyntaxException e) {
            Log.L.error("Exception happen: %s", e);
            return Page.getCurrent().getLocation();
        }
    }

    /**
     * Builds an absolute URI: scheme, host and port come from the current page, the path is the
     * context path plus "/sso/logout", and sessionId is added as the query parameter session_id.
     * Page.getCurrent() is read before the try, so a missing page is not covered by the fallback.
     */
    public static URI getSsoLogoutURIwithSessionId(final String sessionId) {
        URI currentURI = Page.getCurrent().getLocation();
        try {
            URIBuilder logoutURIBulder = new URIBuilder();
            logoutURIBulder.setScheme(currentURI.getScheme());
            logoutURIBulder.setHost(currentURI.getHost());
            // java.net.URI reports -1 when the page address has no explicit port, and that value
            // is passed on as it is.
            logoutURIBulder.setPort(currentURI.getPort());
            logoutURIBulder.setPath(VaadinServlet.getCurrent().getServletContext().getContextPath()
                    + "/sso/logout");
            logoutURIBulder.setParameter("session_id",
                    sessionId);
            Log.L.debug("logoutURIBulder: %s", logoutURIBulder.build().toString());
            return logoutURIBulder.build();
        } catch (URISyntaxException e) {
            Log.L.error("Exception happen: %s", e);
            return Page.getCurrent().getLocation();
        }
    }

    public static URI getSsoLogoutURI() {
        URI currentURI = Page.getCurrent().getLocation();
        try {
            // Only scheme and host are kept, so a non-default port of the current page is dropped,
            // unlike getSsoLogoutURIwithSessionId, and no query is added.
            URIBuilder logoutURIBulder = new URIBuilder(currentURI.getScheme() + "://" + currentURI.getHost());
            logoutURIBulder.setPath(VaadinServlet.getCurrent().getServletContext().getContextPath()
                    + "/sso/logout");
            Log.L.debug("logoutURIBulder: %s", logoutURIBulder.build().toString());
            return logoutURIBulder.build();
        } catch (URISyntaxException e) {
            Log.L.error("Exception happen: %s", e);
            return Page.getCurrent().getLocation();
        }
    }

    private static void stopForRadius() {
    }
}
