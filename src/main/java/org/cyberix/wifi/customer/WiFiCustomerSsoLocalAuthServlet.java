package org.cyberix.wifi.customer;

import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.VaadinServletService;
import com.vaadin.spring.server.SpringVaadinServlet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.SessionCloseEvent;
import org.cyberix.wifi.customer.eventbus.events.SessionOpenEvent;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;

/**
 * Servlet-based UI.
 *
 */
@VaadinServletConfiguration(
        ui = WiFiCustomerUI.class,
        productionMode = true,
        widgetset = "org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset",
        closeIdleSessions = true) // ** For Heartbeat management
@WebServlet(
        urlPatterns = "/local_auth/*",
        name = "WiFiCustomerSsoLocalAuthServlet",
        asyncSupported = true,
        initParams = @WebInitParam(
                name = "closeIdleSessions",
                value = "true"))
public class WiFiCustomerSsoLocalAuthServlet extends SpringVaadinServlet
        implements SessionInitListener, SessionDestroyListener {
    /**
     * These names serve both as request parameters and as session attribute keys for the posted
     * credentials.
     */
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";

    private final App app;
    private final SSOConfiguration ssoConfiguration;

    public WiFiCustomerSsoLocalAuthServlet(App app, SSOConfiguration ssoConfiguration) {
        this.app = app;
        this.ssoConfiguration = ssoConfiguration;
    }

    @Override
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();

        // Registration happens after super.servletInitialized has set up the service, so that
        // sessionInit and sessionDestroy are called for this servlet's sessions.
        getService().addSessionInitListener(this);
        getService().addSessionDestroyListener(this);

        // switch language
        Language.switchLanguage(app.getSettings().get("language", null));

        // localized system messages
        getService().setSystemMessagesProvider(new LocalizedSystemMessagesProvider());
    }

    @Override
    public void sessionDestroy(SessionDestroyEvent event) {
        // Only sessions holding a UserInfo under the current-user key produce events; sessions
        // without one are ignored.
        Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            UserInfo currentUser = (UserInfo) attribute;
            StaticEventBus.getInstance().post(new SessionCloseEvent(currentUser.getLogin())).asynchronously();
            // A session that ends while the user has not logged out is recorded as an EXIT with
            // the localized timeout description.
            if (!currentUser.isLogout()) {
                CommonLogger.getInstance().log(currentUser,
                        Action.EXIT,
                        Msg.getMessage("authentication.timeout.description", true));
            }
        }
    }

    @Override
    public void sessionInit(SessionInitEvent event) {
        // An open event is posted only when the session already holds a UserInfo at initialization
        // time.
        Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            UserInfo currentUser = (UserInfo) attribute;
            StaticEventBus.getInstance().post(new SessionOpenEvent(currentUser.getLogin())).asynchronously();
        }
    }

    @Override
    protected VaadinServletService createServletService(DeploymentConfiguration deploymentConfiguration) throws ServiceException {
        // The custom service is built with this servlet's service URL path and initialized before
        // it is handed back to Vaadin.
        EventDrivenVaadinServletService service = new EventDrivenVaadinServletService(this, deploymentConfiguration, getServiceUrlPath());
        service.init();
        return service;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());

        // The request scheme is stored in Par on every request, before any branch, so it always
        // reflects the latest request.
        Par.setHttpScheme(request.getScheme());
        Log.L.debug("Servlet Par.httpScheme = " + Par.getHttpScheme());
        Log.L.debug("Request URL: " + request.getRequestURL());

        // With SSO disabled the browser is sent to the context root. With SSO enabled but local
        // auth off, the request gets a 403.
        if (!Boolean.parseBoolean(app.getSystemConfig().get(Setting.SSO_ENABLED.getKey()))) {
            response.sendRedirect(request.getContextPath() + '/');
        } else if (!ssoConfiguration.isLocalAuthEnabled()) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Local login is blocked");
        } else {
            // A POST carrying both login and password stores them in the session and redirects to
            // /local_auth/. The browser's follow-up GET carries no parameters and so falls through
            // to Vaadin.
            if (request.getMethod().equals("POST") &&
                    request.getParameter(LOGIN) != null &&
                    request.getParameter(PASSWORD) != null) {
                String login = request.getParameter(LOGIN);
                String passwd = request.getParameter(PASSWORD);

                // For the log line, the client address comes from the X-Forwarded-For header when
                // present, which may list several addresses, and otherwise from the socket's
                // remote address.
                String ipAddress = request.getHeader("X-FORWARDED-FOR");
                if (ipAddress == null) {
                    ipAddress = request.getRemoteAddr();
                }
                Log.L.info("Portal trying to authorize: login='%s' remoteip='%s'"
                        .formatted(login, ipAddress));
                HttpSession currentSession = request.getSession();
                currentSession.setAttribute(LOGIN, login);
                currentSession.setAttribute(PASSWORD, passwd);
                response.sendRedirect(request.getContextPath() + "/local_auth/");
            } else {
                // Whichever of type and error is present is copied into a session attribute of the
                // same name. The browser is then redirected to /local_auth/ without a query, so
                // the next request reaches Vaadin.
                if (request.getParameter("type") != null && request.getParameter("error") != null) {
                    String type = request.getParameter("type");
                    HttpSession currentSession = request.getSession();
                    currentSession.setAttribute("type", type);
                    String error = request.getParameter("error");
                    currentSession.setAttribute("error", error);
                    response.sendRedirect(request.getContextPath() + '/' + "local_auth" + '/');
                } else if (request.getParameter("type") != null) {

                    String type = request.getParameter("type");
                    HttpSession currentSession = request.getSession();
                    currentSession.setAttribute("type", type);
                    response.sendRedirect(request.getContextPath() + '/' + "local_auth" + '/');
                } else if (request.getParameter("error") != null) {
                    String error = request.getParameter("error");
                    HttpSession currentSession = request.getSession();
                    currentSession.setAttribute("error", error);
                    response.sendRedirect(request.getContextPath() + '/' + "local_auth" + '/');
                } else {
                    // Only requests carrying none of the handled parameters are passed to the
                    // Vaadin UI.
                    super.service(request, response);
                }
            }
        }
    }
}
