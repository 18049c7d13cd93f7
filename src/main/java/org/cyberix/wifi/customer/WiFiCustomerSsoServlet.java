package org.cyberix.wifi.customer;

import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.server.SpringVaadinServlet;

import io.micrometer.core.instrument.Timer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.SessionCloseEvent;
import org.cyberix.wifi.customer.eventbus.events.SessionOpenEvent;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.metrics.Status;
import org.cyberix.wifi.customer.metrics.sso.SsoMetrics;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.ErrorAttr;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOAttributes;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.SSOCons;
import org.cyberix.wifi.customer.tools.sso.SSOKeycloak;

/**
 * Handles every path under "/sso/". Idle-session closing is enabled both as an init parameter and
 * in the Vaadin configuration, so Vaadin heartbeats alone do not keep a UI session alive.
 */
@WebServlet(urlPatterns = {"/sso/*"},
        name = "WiFiCustomerSsoServlet",
        asyncSupported = true,
        initParams = {
            @WebInitParam(name = "closeIdleSessions", value = "true")
        })
@VaadinServletConfiguration(productionMode = true,
        ui = WiFiCustomerUI.class,
        widgetset = "org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset",
        closeIdleSessions = true)
public class WiFiCustomerSsoServlet extends SpringVaadinServlet implements SessionInitListener, SessionDestroyListener {
    // Static copy of the injected configuration for code that reads it statically. It stays null
    // until backwardCompatibility() has run.
    public static SSOConfiguration SSO_CONFIGURATION;
    private final SSOConfiguration ssoConfiguration;
    // Servlet-wide flow object, created in init() only when SSO is enabled, and used to build the
    // sign-in and logout URIs. It is null on SSO-disabled deployments; service() never reaches a
    // use of it then, because isSSODisabled() returns first.
    private SSOAuthCodeAbstract ssoAuthCodeFlow;
    private final SsoMetrics ssoMetrics;

    // Only stores collaborators; nothing SSO-related is set up until init(), so ssoAuthCodeFlow is
    // still null here.
    public WiFiCustomerSsoServlet(final SsoMetrics ssoMetrics, final SSOConfiguration ssoConfiguration) {
        this.ssoMetrics = ssoMetrics;
        this.ssoConfiguration = ssoConfiguration;
    }

    // Runs once after construction and publishes the injected configuration into the static field.
    @PostConstruct
    public void backwardCompatibility() {
        SSO_CONFIGURATION = ssoConfiguration;
    }

    // super.init() runs first so the Vaadin service exists even if startup then fails. An enabled
    // but incomplete configuration aborts servlet startup with a ServletException naming the
    // missing settings, so requests are never served with a half-configured provider.
    @Override
    public void init(final ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        if (ssoConfiguration.isSsoEnabled()) {
            if (!ssoConfiguration.isConfigurationValid()) {
                String errorString = "SSO setting failure. The following settings are not set in system.xml: "
                        + ssoConfiguration.getInvalidParametersList().toString();
                Log.L.error(errorString);
                throw new ServletException(errorString);
            }
            ssoAuthCodeFlow = SSOAuthCodeAbstract.getInstance();
            ssoAuthCodeFlow.setSsoMetrics(ssoMetrics);
        }
    }

    // Vaadin shuts down first, then the shared flow object is closed. The null check covers
    // deployments where init() never created it.
    @Override
    public void destroy() {
        super.destroy();
        if (ssoAuthCodeFlow != null) {
            ssoAuthCodeFlow.close();
        }
    }

    // Replaces the default Vaadin service with EventDrivenVaadinServletService, passing the
    // service URL path. init() must run before the service is returned, because this factory is
    // where it gets initialized.
    @Override
    protected VaadinServletService createServletService(DeploymentConfiguration deploymentConfiguration)
            throws ServiceException {
        final EventDrivenVaadinServletService service =
                new EventDrivenVaadinServletService(this, deploymentConfiguration, getServiceUrlPath());
        service.init();
        return service;
    }

    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // Set before any check can write a redirect or an error page, so every response path uses
        // UTF-8.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());

        Par.setHttpScheme(request.getScheme());
        Log.L.debug("Servlet Par.httpScheme = %s", Par.getHttpScheme());
        Log.L.debug("Request URL: %s", request.getRequestURL());

        // getSession() creates a session when none exists, so even a first visit has one to hold
        // the token or error attributes later.
        final HttpSession currentSession = request.getSession();

        // The order matters. The disabled check comes first so a null flow object is never used.
        // Logout is handled before the configuration check, and an incomplete configuration stops
        // everything after it.
        if (isSSODisabled(request, response)) {
            return;
        }

        if (isLogout(request, response)) {
            return;
        }

        // Does not return a flag; on an invalid configuration it sends 503 and throws, which ends
        // the request here.
        requireValidSsoParameters(response);
        if (isSSOUserNotFound(request, response)) {
            return;
        }

        // Push, heartbeat and UIDL requests skip the sign-in branch and go straight to Vaadin;
        // only full page requests start or finish a sign-in.
        if (!VaadinRequestUtils.isPushRequest(request) && !VaadinRequestUtils.isHeartbeatRequest(request) &&
                !VaadinRequestUtils.isUIDLRequest(request)) {

            // The "sso_token" attribute is the only sign-in marker checked here, and only
            // handleGetUserInfoResponse() sets it.
            if (currentSession.getAttribute("sso_token") == null) {
                final String authCode = request.getParameter("code");
                // A non-blank "code" means the provider redirected back. A missing or blank one
                // starts a new sign-in with a redirect to the provider.
                if (StringUtils.isNotBlank(authCode)) {
                    // The sample starts before the whole exchange, and the finally block records
                    // it, so the timer covers the token and user-info calls on success and failure
                    // alike.
                    final Timer.Sample authorizationStartTime = ssoMetrics.getSample();
                    try {
                        ssoMetrics.incrementRedirectsBackCount();
                        authAfterRedirect(request, response);
                    } catch (final Throwable e) {
                        ssoMetrics.incrementAuthResultStatus(Status.failed);
                        Log.L.error("Failed to Auth sso User: " + e);
                        if (!response.isCommitted()) {
                            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        }
                    } finally {
                        ssoMetrics.authorizationProcessed(authorizationStartTime);
                    }
                    // No proceed() here. On success the browser returns through the redirect to
                    // "/sso" and then passes the token check.
                    return;
                } else {
                    try {
                        redirectToSSO(response);
                        // Counted as success only after sendRedirect() returned without throwing.
                        ssoMetrics.incrementAuthRequests(Status.success);
                    } catch (final Throwable e) {
                        ssoMetrics.incrementAuthRequests(Status.failed);
                        Log.L.error("Failed on redirection to SSO: " + e);
                        if (!response.isCommitted()) {
                            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        }
                    }
                }
            } else {
                proceed(request, response);
            }
            return;
        }
        proceed(request, response);
    }

    // Calls the SpringVaadinServlet implementation directly, bypassing the overridden service()
    // and its SSO checks.
    private void proceed(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        super.service(request, response);
    }

    // Answers 403 when the request carries "user-not-found", adding the "reason" parameter when it
    // is non-blank. For example, "user-not-found=u1&reason=locked" produces the message "Failed to
    // authenticate user: u1;\n Reason: locked". Returns true so service() stops.
    private boolean isSSOUserNotFound(HttpServletRequest request, HttpServletResponse response) throws IOException {


        if (StringUtils.isNotBlank(request.getParameter("user-not-found"))) {
            Log.L.debug("User not found URI");
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Failed to authenticate user: ").append(request.getParameter("user-not-found"));
            String reason;
            if (StringUtils.isNotBlank(reason = request.getParameter("reason"))) {
                errorMsg.append(";\n Reason: ").append(request.getParameter("reason"));
            }
            response.sendError(HttpServletResponse.SC_FORBIDDEN, errorMsg.toString());
            return true;
        }
        return false;
    }

    // Checked on every request, not only in init(). It reports the same missing settings, but as a
    // 503 followed by a ServletException.
    private void requireValidSsoParameters(final HttpServletResponse response) throws IOException, ServletException {
        if (!ssoConfiguration.isConfigurationValid()) {
            String errorString = "SSO setting failure. The following settings are not set in system.xml: "
                    + ssoConfiguration.getInvalidParametersList().toString();
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, errorString);
            throw new ServletException(errorString);
        }
    }

    // Sends the browser to the context root and returns true so service() stops before any SSO
    // logic runs.
    private boolean isSSODisabled(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        if (!ssoConfiguration.isSsoEnabled()) {
            response.sendRedirect(request.getContextPath() + "/");
            return true;
        }
        return false;
    }

    // Any URI containing "/logout" counts as logout, wherever the substring appears. It always
    // returns true, even when the provider redirect fails, so a logout request never reaches
    // Vaadin.
    private boolean isLogout(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        if (request.getRequestURI().contains("/logout")) {
            Log.L.debug("Redirection for logout");
            Log.L.debug("Vaadin sessions: " + VaadinSession.getAllSessions(request.getSession()));

            // With a "session_id" parameter, only Vaadin sessions inside this request's HTTP
            // session whose wrapped session id equals it are invalidated. Without the parameter,
            // no session is invalidated and only the redirect happens.
            if (request.getParameter("session_id") != null) {
                String sessionId = request.getParameter("session_id");
                Log.L.debug("Logout from session: " + sessionId);
                Collection<VaadinSession> allSessions = VaadinSession.getAllSessions(request.getSession());
                // Sessions with no wrapped session are filtered out first, because the id
                // comparison would otherwise dereference null.
                allSessions.stream().filter(s -> s.getSession() != null).filter(s -> s.getSession().getId()
                        .equals(sessionId)).forEach(s -> {
                            Log.L.debug("Invalidate session: " + s.getSession().getId());
                            s.getSession().invalidate();
                        });
            }

            try {
                ssoLogoutRedirection(response);
            } catch (final Throwable e) {
                Log.L.error("Error on SSO logout redirection: " + e);
                if (!response.isCommitted()) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
            return true;
        }
        return false;
    }

    // Posts a close event for any stored UserInfo. The EXIT entry with the timeout text is written
    // only when the user is not flagged as logged out, so a session ending without a logout is
    // recorded as a timeout. Nothing happens when the attribute is absent or of another type.
    @Override
    public void sessionDestroy(final SessionDestroyEvent event) {
        final Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            final UserInfo currentUser = (UserInfo) attribute;
            StaticEventBus.getInstance().post(new SessionCloseEvent(currentUser.getLogin())).asynchronously();
            if (!currentUser.isLogout()) {
                CommonLogger.getInstance().log(currentUser, Action.EXIT, Msg.getMessage("authentication.timeout.description", true));
            }
        }
    }

    // Posts an open event only when a UserInfo is already stored under the current-user key at
    // init; otherwise it does nothing.
    @Override
    public void sessionInit(final SessionInitEvent event) {
        final Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            StaticEventBus.getInstance().post(new SessionOpenEvent(((UserInfo) attribute).getLogin())).asynchronously();
        }
    }

    // The Result holds either the URI or a Throwable. The error is rethrown so service() counts
    // the failure and sends a 500.
    private void redirectToSSO(final HttpServletResponse response) throws Throwable {
        Result<String, Throwable> redirectUri = ssoAuthCodeFlow.getAuthUri();
        if (redirectUri.isOk()) {
            response.sendRedirect(redirectUri.unwrap());
            Log.L.debug("redirect to Uri: %s", redirectUri.unwrap());
        } else {
            throw redirectUri.getErr();
        }
    }

    // Trades the code for a token, then the token for user info, timing each call separately. A
    // non-200 token status is counted, passed to the client (for example, a provider 400 gives a
    // client 400), and marked in the session as SSO_PROCESS_FAILED, and the method returns before
    // the user-info call. A Result error is counted as unknown and rethrown to service().
    private void authAfterRedirect(final HttpServletRequest request, final HttpServletResponse response)
            throws Throwable {
        // each sign-in gets its own instance, which keeps that user's tokens for the session
        final SSOAuthCodeAbstract ssoAuthCodeFlow = SSOAuthCodeAbstract.getInstance();
        ssoAuthCodeFlow.setSsoMetrics(ssoMetrics);
        final String authCode = request.getParameter("code");
        // Assigned only on the 200 path; every other path returns or throws, so it is always set
        // before the user-info call.
        String accessToken;

        final Timer.Sample getTokenRequestStart = ssoMetrics.getSample();
        try {
            var token = ssoAuthCodeFlow.getToken(authCode);
            if (token.isOk()) {
                HttpResponseHolder responseToken = token.unwrap();
                ssoMetrics.incrementTokenRequestStatus(responseToken.getStatusLine().getStatusCode());
                // the token response body carries the access token, so only the code is logged
                Log.L.debug("responseToken code: %s", responseToken.getStatusLine().getStatusCode());
                if (responseToken.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
                    ssoMetrics.incrementAuthResultStatus(Status.failed);
                    Log.L.error("Failed with token request. Response: " + responseToken.getResponseBody().toString()
                            + "; code: " + responseToken.getStatusLine().getStatusCode());
                    response.sendError(responseToken.getStatusLine().getStatusCode());
                    final HttpSession currentSession = request.getSession();
                    currentSession.setAttribute(ErrorAttr.SSO_PROCESS_FAILED.name(),"Failed with sso token request");
                    return;
                } else {
                    // Pulls the access token out of the token response body using the flow object
                    // that made the request.
                    accessToken = ssoAuthCodeFlow.unwrapToken(responseToken.getResponseBody());
                }
            } else {
                ssoMetrics.incrementTokenRequestStatus(Status.unknown);
                throw token.getErr();
            }
        } finally {
            ssoMetrics.tokenRequestProcessed(getTokenRequestStart);
        }

        // Timed apart from the token request, so the two provider calls can be told apart in the
        // metrics.
        final Timer.Sample getUserInfoRequestStart = ssoMetrics.getSample();
        try {
            final var userInfo = ssoAuthCodeFlow.getUserInfo(accessToken);
            if (userInfo.isOk()) {
                HttpResponseHolder responseUserInfo = userInfo.unwrap();
                ssoMetrics.incrementUserInfoRequestStatus(responseUserInfo.getStatusLine().getStatusCode());
                handleGetUserInfoResponse(ssoAuthCodeFlow, request, response, accessToken, responseUserInfo);
            } else {
                ssoMetrics.incrementUserInfoRequestStatus(Status.unknown);
                throw userInfo.getErr();
            }
        } finally {
            ssoMetrics.userInfoRequestProcessed(getUserInfoRequestStart);
        }
    }

    // On a 200 response the body is parsed into attributes and checked, the session is filled, and
    // the browser is redirected to "/sso". Any other status is counted as failed and sent to the
    // client unchanged.
    private void handleGetUserInfoResponse(final SSOAuthCodeAbstract ssoAuthCodeFlow, final HttpServletRequest request, final HttpServletResponse response, final String accessToken, final HttpResponseHolder responseUserInfo) throws IOException {
        Log.L.debug("responseUserInfo content: %s; code: %s", responseUserInfo.getResponseBody().toString(),
                responseUserInfo.getStatusLine().getStatusCode());
        if (responseUserInfo.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
            Log.L.debug(() -> "It looks like it is OK");
            final HttpSession currentSession = request.getSession();
            Map<String, Object> attributes = ssoAuthCodeFlow.unwrapUserInfo(responseUserInfo.getResponseBody());
            // For SSOKeycloak only the attribute count is checked against SSO_OBLIGATORY_ATTR, not
            // which keys are present. The error log lists every SSOAttributes name missing from
            // the map.
            if (ssoAuthCodeFlow instanceof SSOKeycloak &&
                    attributes.size() < SSOCons.SSO_OBLIGATORY_ATTR) {
                ssoMetrics.incrementAuthResultStatus(Status.failed);
                Log.L.error(() -> "Attributes were not found or they are incorrect: "
                        + Arrays.stream(SSOAttributes.values())
                                .map(SSOAttributes::getName)
                                .filter(name -> !attributes.containsKey(name))
                                .collect(Collectors.toList()));
                String error = "SSO attributes were empty or incorrect";
                currentSession.setAttribute(ErrorAttr.SSO_PROCESS_FAILED.name(), error);
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, error);
                return;
            }
            Log.L.debug(() -> "SSO attributes: " + attributes.toString());

            // The token and attributes are stored before the redirect, so the next request under
            // "/sso" passes the "sso_token" check in service(). An attribute missing from the map
            // is stored as null, which the servlet API treats as removing that session attribute.
            currentSession.setAttribute("SSO_INSTANCE", ssoAuthCodeFlow);
            currentSession.setAttribute("sso_token", accessToken);
            currentSession.setAttribute("sso_username", attributes
                    .get(SSOAttributes.USER_NAME.getName()));
            currentSession.setAttribute(SSOAttributes.CYBERIX_USER_ROLE.getName(),
                    attributes.get(SSOAttributes.CYBERIX_USER_ROLE.getName()));
            currentSession.setAttribute(SSOAttributes.CYBERIX_DOMAIN.getName(),
                    attributes.get(SSOAttributes.CYBERIX_DOMAIN.getName()));
            currentSession.setAttribute(SSOAttributes.CYBERIX_USER_TIMEZONE.getName(),
                    attributes.get(SSOAttributes.CYBERIX_USER_TIMEZONE.getName()));
            Log.L.debug("Redirecting to: " + request.getContextPath() + "/sso");
            // Redirects without a query string, so the "code" parameter is gone and the request is
            // not treated as a callback again.
            response.sendRedirect(request.getContextPath() + "/sso");
        } else {
            ssoMetrics.incrementAuthResultStatus(Status.failed);
            Log.L.error("Failed with user info request. Response: " + responseUserInfo.getResponseBody().toString()
                    + "; code: " + responseUserInfo.getStatusLine().getStatusCode());
            response.sendError(responseUserInfo.getStatusLine().getStatusCode());
        }
    }

    // Uses the servlet-wide flow object, not the per-user one kept in the session. A Result error
    // is rethrown so isLogout() logs it and sends a 500 when it still can.
    private void ssoLogoutRedirection(final HttpServletResponse response) throws Throwable {
        var logoutUri = ssoAuthCodeFlow.getLogoutUri();
        if (logoutUri.isOk()) {
            String uriLogout = logoutUri.unwrap();
            Log.L.debug("uriLogout: %s", uriLogout);
            response.sendRedirect(uriLogout);
        } else {
            throw logoutUri.getErr();
        }
    }
}
