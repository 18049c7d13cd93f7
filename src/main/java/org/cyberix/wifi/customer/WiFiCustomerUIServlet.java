/*
 * Front servlet for every path of the portal. At start-up it registers itself to hear Vaadin
 * session start and end, and it installs a localized system messages provider. For each ordinary
 * HTTP request it does one of three things: hands the request to Vaadin, redirects it to the SSO
 * endpoint, or copies login form values or type/error parameters into the HTTP session and
 * redirects to the context root. Session start and end become SessionOpenEvent and
 * SessionCloseEvent, posted asynchronously on StaticEventBus with the user's login. The service it
 * builds is an EventDrivenVaadinServletService.
 */
package org.cyberix.wifi.customer;

import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.BootstrapFragmentResponse;
import com.vaadin.server.BootstrapListener;
import com.vaadin.server.BootstrapPageResponse;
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
import org.cyberix.wifi.customer.tools.sso.ErrorAttr;

/**
 * Сервлет SpringVaadinServlet переопределен для того, чтобы иметь возможность
 * прицепить SessionInitListener и SessionDestroyListener к Vaadin Service.
 * При наступлении события SessionInitEvent посылаем SessionOpenEvent с логином в EventBus.
 * При наступлении события SessionDestroyEvent посылаем SessionCloseEvent c логином в EventBus
 * и проверяем флаг logout в UserInfo, если выход из системы происходил не через sign out,
 * сохраняем событие EXIT в Log
 */
@WebServlet(
        asyncSupported = true,
        name = "WiFiCustomerUIServlet",
        urlPatterns = {"/*"},
        initParams = @WebInitParam(name = "closeIdleSessions", value = "true")
)
@VaadinServletConfiguration(productionMode = true, ui = WiFiCustomerUI.class,
        widgetset = "org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset",
        closeIdleSessions = true
)
public class WiFiCustomerUIServlet extends SpringVaadinServlet implements SessionInitListener, SessionDestroyListener {

    // These request parameter names are reused as HTTP session attribute keys, so a login form
    // POST ends up under the same two names in the session.
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";

    // Supplied by the constructor: servletInitialized reads the language setting from it, and
    // service reads the SSO flag from its system config on every request.
    private final App app;

    public WiFiCustomerUIServlet(App app) {
        this.app = app;
    }

    // Runs once during servlet init, after createServletService has built the service. Registering
    // this object means every session the service creates or destroys calls sessionInit and
    // sessionDestroy below.
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();
        this.getService().addSessionInitListener(this);
        this.getService().addSessionDestroyListener(this);
        //меняем текущий язык для SystemMessagesProvider
        Language.switchLanguage(app.getSettings().get("language", null));
        this.getService().setSystemMessagesProvider(new LocalizedSystemMessagesProvider());
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Set before any branch, so redirects and Vaadin responses alike get UTF-8. The request
        // scheme is stored in Par on every request, including push, heartbeat and UIDL ones.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        Par.setHttpScheme(request.getScheme());
        Log.L.debug("Servlet Par.httpScheme = " + Par.getHttpScheme());

        Log.L.debug("Request URL: " + request.getRequestURL());

        // Проверяем, является ли запрос специальным (для пуш-сообщений,
        // отправки данных, пользовательских событий и пр.).
        // Если да, то просто оставляем это делу Vaadin
        if (VaadinRequestUtils.isPushRequest(request) ||
                VaadinRequestUtils.isHeartbeatRequest(request) ||
                VaadinRequestUtils.isUIDLRequest(request)) {
            super.service(request, response);
            return;
        }

        // Запросы /getPassword/ передаются Vaadin без дополнительной обработки
        if (request.getPathInfo().startsWith("/getPassword/")) {
            super.service(request, response);
            return;
        }

        // When an earlier SSO attempt left the failure marker in the session, the marker is
        // removed and this request returns with nothing written and no redirect; the next request
        // goes through the normal checks.
        if (request.getSession().getAttribute(ErrorAttr.SSO_PROCESS_FAILED.name()) != null) {
            // Процесс SSO был прерван из-за ошибки
            request.getSession().removeAttribute(ErrorAttr.SSO_PROCESS_FAILED.name());
            return;
        }

        // Boolean.parseBoolean gives false for a missing value and for anything but "true" in any
        // case. Requests whose URI contains /VAADIN are exempt, so with SSO on they and the
        // earlier Vaadin internal and /getPassword/ requests still reach Vaadin. Login POSTs and
        // type/error parameters are then never handled here.
        boolean isSsoEnabled = Boolean.parseBoolean(app.getSystemConfig().get(Setting.SSO_ENABLED.getKey()));
        boolean isVaadinUIRequest = request.getRequestURI().contains("/VAADIN");
        if (isSsoEnabled && (!isVaadinUIRequest)) {
            Log.L.debug("Redirection to SSO: " + request.getContextPath() + "/sso");
            response.sendRedirect(request.getContextPath() + "/sso");
            return;
        }

        // Only a POST carrying both parameters counts as a login submission. The values travel on
        // only through the session, and the redirect turns the POST into a GET of the root.
        if (request.getMethod().equals("POST")
                && request.getParameter(LOGIN) != null
                && request.getParameter(PASSWORD) != null) {

            String login = request.getParameter(LOGIN);
            String passwd = request.getParameter(PASSWORD);
            // The header value is taken as is and, when absent, the socket address is used; it
            // feeds only the log line below.
            String ipAddress = request.getHeader("X-FORWARDED-FOR");
            if (ipAddress == null) ipAddress = request.getRemoteAddr();

            Log.L.info("Portal trying to authorize: login='%s' remoteip='%s'".formatted(login, ipAddress));

            HttpSession currentSession = request.getSession();
            currentSession.setAttribute(LOGIN, login);
            currentSession.setAttribute(PASSWORD, passwd);

            response.sendRedirect(request.getContextPath() + "/");
        } else if (request.getParameter("type") != null
                && request.getParameter("error") != null) {
            String type = request.getParameter("type");
            HttpSession currentSession = request.getSession();
            currentSession.setAttribute("type", type);
            String error = request.getParameter("error");
            currentSession.setAttribute("error", error);
            response.sendRedirect(request.getContextPath() + "/");
        } else if (request.getParameter("type") != null) {
            String type = request.getParameter("type");
            HttpSession currentSession = request.getSession();
            currentSession.setAttribute("type", type);
            response.sendRedirect(request.getContextPath() + "/");
        } else if (request.getParameter("error") != null) {
            String error = request.getParameter("error");
            HttpSession currentSession = request.getSession();
            currentSession.setAttribute("error", error);
            response.sendRedirect(request.getContextPath() + "/");
        } else {
            // Everything else is served by Vaadin, including GETs without these parameters and
            // POSTs lacking one of the credentials.
            super.service(request, response);
        }
    }

    /**
     * При создании сессии в SessionOpenEvent отсылаем логин пользователя в EventBus
     */
    public void sessionInit(SessionInitEvent event) {
        // instanceof is false for a missing attribute, so sessions without a UserInfo post
        // nothing.
        Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            UserInfo currentUser = (UserInfo) attribute;
            StaticEventBus.getInstance().post(new SessionOpenEvent(currentUser.getLogin())).asynchronously();
        }
    }


    /**
     * При завершении сессии SessionDestroyEvent отсылаем SessionCloseEvent c логином в EventBus,
     * и в случае, если пользователь вышел не через нажатие sign out, сохраняем событие EXIT в Log
     */
    public void sessionDestroy(SessionDestroyEvent event) {
        // The close event is posted for every session holding a UserInfo. The EXIT entry with the
        // timeout description is written only when isLogout() is false.
        Object attribute = event.getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
        if (attribute instanceof UserInfo) {
            UserInfo currentUser = (UserInfo) attribute;
            StaticEventBus.getInstance().post(new SessionCloseEvent(currentUser.getLogin())).asynchronously();
            if (!currentUser.isLogout()) {
                CommonLogger.getInstance().log(currentUser, Action.EXIT,
                        Msg.getMessage("authentication.timeout.description", true));
            }
        }
    }

    /**
     * Переопределили метод создания сервиса и указали EventDrivenVaadinServletService
     *
     * @param deploymentConfiguration deploymentConfiguration
     * @return EventDrivenVaadinServletService
     * @throws ServiceException в случае выброса исключения
     */
    @Override
    protected VaadinServletService createServletService(DeploymentConfiguration deploymentConfiguration) throws ServiceException {
        // init() is called here, as Vaadin's default implementation does, because the returned
        // service is used without further set-up.
        final EventDrivenVaadinServletService service = new EventDrivenVaadinServletService(this, deploymentConfiguration, this.getServiceUrlPath());
        service.init();
        return service;
    }

    // Bootstrap listener that points every head link with rel "shortcut icon" or "icon" at the
    // theme's favicon, using a page-relative path; the fragment hook does nothing.
    private static final class MyBootstrapListener implements BootstrapListener {
        private static final long SERIAL_VERSION_UID = 1L;

        public void modifyBootstrapPage(BootstrapPageResponse response) {
            response.getDocument().head().getElementsByAttributeValue("rel", "shortcut icon")
                    .attr("href", "./VAADIN/themes/wificustomertheme/favicon.ico");
            response.getDocument().head().getElementsByAttributeValue("rel", "icon")
                    .attr("href", "./VAADIN/themes/wificustomertheme/favicon.ico");
        }

        public void modifyBootstrapFragment(BootstrapFragmentResponse response) {}

        /**
         * Deserialization yields INSTANCE in place of the read copy, so one shared listener object
         * is kept.
         */
        private Object readResolve() {
            return INSTANCE;
        }

        private static final MyBootstrapListener INSTANCE = new MyBootstrapListener();
    }

}
