/*
 * Keeps each Vaadin session's RADIUS NBI service port in a session attribute and hands it out,
 * refreshing the SSO access token when it has expired. set stores a wrapper that holds the client,
 * its port and the SSO_INSTANCE object taken from the HTTP session. get() returns the cached port
 * while the token is valid and refreshes the token through the SSO object when it has expired. It
 * hands off to get(false) when SSO is off, the provider is RTK, or no wrapper or SSO object is
 * stored. get(boolean) reuses the cached port, or logs in again with the session user's login and
 * password, up to two attempts. A failed refresh invalidates the HTTP session and redirects to the
 * SSO logout path.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;

import java.io.Serializable;
import java.util.Date;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.client.RadiusNbiClient;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.GetNbiPortFailedException;
import org.cyberix.wifi.customer.WiFiCustomerSsoServlet;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.notification.NotificationType;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;

/**
 * This class provides Customer application session service port.
 */
public final class CurrentUserPort implements Serializable {

    /**
     * All three fields are transient, so a wrapper restored from a serialized session has a null
     * port and a null SSO object; get(boolean) then rebuilds the port, and get() takes the non-SSO
     * path.
     */
    private static class SerializablePortType implements Serializable {

        private transient SSOAuthCodeAbstract ssoAuthCodeAbstract;
        private transient RadiusNbiClient client;
        private transient RadiusNbiServicePortType userPort;

        SerializablePortType(RadiusNbiClient client) {
            this.client = client;
            this.userPort = client.getPort();
            // The SSO object is read once, when the wrapper is built, so this needs a current
            // VaadinSession; if the attribute is missing, get() later falls back to get(false).
            this.ssoAuthCodeAbstract = (SSOAuthCodeAbstract) VaadinSession.getCurrent().getSession().getAttribute("SSO_INSTANCE");
        }

        public SSOAuthCodeAbstract getSsoAuthCodeAbstract() {
            return ssoAuthCodeAbstract;
        }

        public RadiusNbiClient getClient() {
            return client;
        }
    }


    /**
     * Current User Port object attribute key
     */
    public static final String CURRENT_USER_PORT_ATTRIBUTE_KEY = CurrentUserPort.class.getCanonicalName();

    private CurrentUserPort() {
        // Utility class
    }

    /**
     * <p>
     * Getting RADIUS NBI port.<br>
     * A new instance is created if the requested port for the user is not
     * available at the HTTP session level.
     * </p>
     *
     * @return user's CAPORT instance
     * @throws GetNbiPortFailedException Failed to get port.
     */
    public static RadiusNbiServicePortType get() throws GetNbiPortFailedException {
        // Deployments without SSO, and those using the RTK provider, skip the token expiry check
        // entirely.
        if (!WiFiCustomerSsoServlet.SSO_CONFIGURATION.isSsoEnabled())
            return get(false);
        if (SSOProviderTypes.RTK.getName().equalsIgnoreCase(WiFiCustomerSsoServlet.SSO_CONFIGURATION.getProviderVendor()))
            return get(false);

        VaadinSession session = VaadinSession.getCurrent();
        // With no session there is nowhere to find the port, so the browser is sent to the SSO
        // logout path and the caller gets an exception.
        if (session == null) {
            Log.L.error(()->"Failed to get session for SSO user: " + CurrentUser.get().getLogin());
            Page.getCurrent().setLocation(Logout.getSsoLogoutURIPath());
            throw new GetNbiPortFailedException("Failed to get session for SSO user: "
                    + CurrentUser.get().getLogin());
        }

        Object object = session.getAttribute(CURRENT_USER_PORT_ATTRIBUTE_KEY);

        // Any other stored value, including null, is handed to get(false), which rebuilds the port
        // when none is cached.
        if (!(object instanceof SerializablePortType portType))
            return get(false);

        SSOAuthCodeAbstract ssoAuthCodeAbstract = portType.getSsoAuthCodeAbstract();

        if (ssoAuthCodeAbstract == null)
            return get(false);

        // While the token is still valid, the cached port is returned without any refresh call.
        if (!ssoAuthCodeAbstract.isAccessTokenExpired())
            return portType.userPort;

        Result<HttpResponseHolder, Throwable> result = ssoAuthCodeAbstract.getRefreshedToken();
        // Only an HTTP 200 counts as success; the new access token is passed to the client through
        // setRealUserName and the same cached port is returned.
        if (!result.isErr() && result.unwrap().getStatusLine().getStatusCode() == 200) {
            String accessToken = ssoAuthCodeAbstract.unwrapToken(result.unwrap().getResponseBody());
            portType.getClient().setRealUserName(accessToken);
            Log.L.debug(()-> "Successful refresh token for SSO user: " + CurrentUser.get().getLogin());
            return portType.userPort;
        }
        // The message carries the exception text when the refresh itself failed, or the HTTP
        // reason phrase otherwise, for example for a 401 reply.
        String errorMsg = "Failed to refresh token for SSO user: "
                + CurrentUser.get().getLogin()
                + (result.isErr() ? " message: " + result.getErr().getMessage()
                : " reason: " + result.unwrap().getStatusLine().getReasonPhrase());
        Log.L.error(errorMsg);
        // The HTTP session is invalidated before the redirect, so the cached wrapper and user are
        // dropped and the user has to sign in again.
        VaadinSession.getCurrent().getSession().invalidate();
        Page.getCurrent().setLocation(Logout.getSsoLogoutURIPath());
        throw new GetNbiPortFailedException("Failed to refresh token for SSO user: "
                + CurrentUser.get().getLogin());
    }

    /**
     * User's CAPORT fast getting.<br>
     * The method is used to avoid regular reinitialization.
     *
     * @param reinit The flag of reinitialization.<br>
     *               Set the flag in order to force the port to be recreated.
     * @return User's CAPORT instance.
     */
    public static RadiusNbiServicePortType get(boolean reinit) throws GetNbiPortFailedException {
        RadiusNbiServicePortType userPort = null;
        VaadinSession session = VaadinSession.getCurrent();
        if (session != null) {
            Object object = session.getAttribute(CURRENT_USER_PORT_ATTRIBUTE_KEY);

            if (object != null && object instanceof SerializablePortType portType)
                userPort = portType.userPort;
        }

        // Passing reinit as true forces a rebuild even when a port is already cached.
        if (userPort == null || reinit) {
            final UserInfo user = CurrentUser.getSessionWrapped()
                    .map(EventDrivenVaadinSession::getUserInfo)
                    .orElseGet(UserInfo::new);

            try {
                final int attempts = 2;

                // With no signed-in user no login is possible, so the event goes out on the global
                // bus asynchronously and on the session's user bus. The session is then
                // invalidated and whatever port was found is returned, which is null unless reinit
                // forced this path.
                if (user.isEmpty()) {
                    Log.FILE.error("The User is empty while NBI user port reconnect."
                            + " Failed to reinitialize CurrentUserPort");

                    ClientViewNotificationEvent event =
                            new ClientViewNotificationEvent(
                                    NotificationType.CURRENT_USER_NOT_FOUND,
                                    new Date(),
                                    user.getOpName());

                    StaticEventBus.getInstance().post(event).asynchronously();
                    CurrentUser.getSessionWrapped()
                            .map(EventDrivenVaadinSession::getUserEventBus)
                            .ifPresent(bus -> bus.publish(event));

                    try {
                        if (session != null)
                            session.getSession().invalidate();
                    } catch (Exception e) {
                        Log.FILE.error("Failed to invalidate current session");
                    }
                    return userPort;
                }

                // The first CyberixException is logged and the login retried; on success the new
                // port is read back through get(), so it passes the same SSO checks.
                for (int attempt = 1; attempt <= attempts; attempt++) {
                    try {
                        CyberixAuth.createNbiPort(user.getLogin(), user.getPassword());
                        return get();
                    }
                    catch (CyberixException ee) {
                        // The last CyberixException is rethrown. The outer catch turns it, or any
                        // other exception, into GetNbiPortFailedException.
                        if (attempt == attempts)
                            throw ee;
                        Log.L.error("Attempt " + attempt + ". Failed to create user connection to NBI");
                    }
                }
            } catch (Exception e) {
                // Any exception from the empty-user handling or the retry loop ends here and
                // reaches callers as GetNbiPortFailedException.
                Log.L.error("Total failed to create user connection to NBI");
                throw new GetNbiPortFailedException("Failed to get CurrentUser NBI port");
            }
        }
        return userPort;
    }

    /**
     * Current user CAPORT setting.
     *
     * @param client expected argument can not be null
     */
    public static void set(RadiusNbiClient client) {
        try {
            // The attribute is written under the session lock, so other request threads of the
            // same session don't race with it.
            VaadinSession.getCurrent().getLockInstance().lock();
            VaadinSession.getCurrent().setAttribute(
                    CURRENT_USER_PORT_ATTRIBUTE_KEY,
                    new SerializablePortType(client));
        }
        finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
    }
}
