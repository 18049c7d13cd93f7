/*
 * Connects portal users to the RADIUS NBI web service and, when configured, to the PCRF NBI.
 * authenticate binds a per-user NBI client to CurrentUserPort and sets up or clears the PCRF port.
 * It then loads the user's record through ClientDataService, stamps it with date and client IP,
 * and refuses service users. The SSO path instead binds a client logged in with the configured
 * system account, retried up to five times and checked for superuser rights, and tags it with the
 * real user's login. The NBI URL and request timeout come from SystemConfig for both paths.
 */
package org.cyberix.wifi.customer.auth;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.client.RadiusNbiClient;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientInfo;
import org.cyberix.ui.exceptions.AuthorizationException;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiTransportException;
import org.cyberix.ui.exceptions.UserException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.ClientDataService;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.notification.NotificationType;
import org.cyberix.wifi.customer.samples.pcrf.PcrfNbiPort;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;

/**
 * Ядро авторизации Радиуса
 */
public class CyberixAuth {

    /**
     * Connect timeout given to every RadiusNbiClient; the request timeout is configured
     * separately, in seconds.
     */
    private static final Integer CONNECTION_TIMEOUT_DEFAULT = 30 * 1000; // milliseconds

    /**
     * Аутентификация пользователя
     *
     * @param username имя пользователя указанное при входе
     * @param password пароль пользователя указанное при входе
     * @return информация о текущем пользователе {@link UserInfo}
     * @throws CyberixException если информацию не удалось получить
     */
    public UserInfo authenticate(final String username, final String password) throws CyberixException {
        // The steps run in order and an exception stops the rest. A failed PCRF set-up or user
        // lookup therefore leaves the new NBI client already bound to CurrentUserPort.
        Log.L.debug(() -> "Authenticate username = " + username);

        try {
            createNbiPort(username, password);
            checkAndCreatePcrfPort(username, password);
            final UserInfo userInfo =
                    ClientDataService.getInstance().getClientByName(username);

            userInfo.setDate(new Date());

            // A non-blank X-Real-IP attribute on the Vaadin session wins. Otherwise the address of
            // the current Page's browser is used, and with no current Page the IP stays null.
            String ipAddress = null;
            final String realIp = (String) VaadinSession.getCurrent().getAttribute("X-Real-IP");

            if (StringUtils.isNotBlank(realIp)) ipAddress = realIp;
            else if (Page.getCurrent() != null) ipAddress = Page.getCurrent().getWebBrowser().getAddress();

            userInfo.setIp(ipAddress);

            Log.L.debug("User info: " + userInfo);

            // A service user passes the NBI login but is refused here, after its port has already
            // been bound.
            if (userInfo.isServiceUser())
                throw new AuthorizationException(
                        Msg.getMessage("authentication.error.loginfailed.caption"),
                        Msg.getMessage("msg.error.forbid_system")
                );

            return userInfo;
        } catch (CyberixException ee) {
            Log.FILE.warn("Wrong auth. username = " + username, ee);
            throw ee;
        } catch (NoClassDefFoundError ne) {
            Log.FILE.warn("Wrong auth - no class. username = " + username, ne);
            throw new UserException(
                    Msg.getMessage("authentication.error.loginfailed.caption"),
                    Msg.getMessage("authentication.error.loginfailed.description"));
        } catch (NbiTransportException nte) {
            // Only the FailedAuthentication type yields the wrong login or password text; every
            // other transport type yields the NBI-unavailable text.
            if (NbiTransportException.Type.FailedAuthentication.equals(nte.getType())) {
                //неудачная авторизация, логин или пароль неверный
                throw new AuthorizationException(
                        Msg.getMessage("authentication.error.loginfailed.caption"),
                        Msg.getMessage("authentication.error.loginfailed.description")
                );
            } else {
                //общая ошибка NBI
                throw new UserException(
                        Msg.getMessage("authentication.error.loginfailed.caption"),
                        Msg.getMessage("msg.error.unavailable_nbi")
                );
            }
        } catch (Exception e) {
            // Any other exception is logged with its stack trace and replaced by the generic
            // localized login-failed UserException.
            Log.FILE.error("System error auth. username = " + username, e);
            throw new UserException(
                    Msg.getMessage("authentication.error.loginfailed.caption"),
                    Msg.getMessage("authentication.error.loginfailed.description"));
        }
    }

    /**
     * Связываем текущего пользователя и порт
     *
     * @param username имя пользователя
     * @param password пароль
     * @throws CyberixException ошибка
     */
    public static void createNbiPort(final String username, final String password) throws CyberixException {

        // CurrentUserPort is set only after the client was built, so a failure leaves the previous
        // binding untouched.
        RadiusNbiClient client =
                createNbiUser(username, password);

        CurrentUserPort.set(client);
    }

    /**
     * Связываем текущего пользователя SSO и системный НБИ-клиент
     *
     * @param realUsername Логин SSO-пользователя
     * @throws CyberixException ошибка
     */
    public static void createSsoNbiPort(final String realUsername) throws CyberixException {
        // The system client is created first, with its retries and superuser check, and only then
        // tagged with the SSO user's login and bound.
        final RadiusNbiClient client = createSystemNbiUser();
        client.setRealUserName(realUsername);
        CurrentUserPort.set(client);
    }

    /**
     * Open a connection to NBI-WiFi-Radius with user credentials
     *
     * @param username Login received from user or the login portal
     * @param password Password, received from user or the login portal
     * @return RadiusNbiClient
     * @throws CyberixException Exception
     */
    private static RadiusNbiClient createNbiUser(final String username, final String password) throws CyberixException {
        // nbiaddress falls back to a built-in local URL when unset; a malformed value becomes a
        // CyberixException.
        SystemConfig config = App.getInstance().getSystemConfig();
        final URL url;
        try {
            url = new URL(config.get("nbiaddress", "http://localhost:8080/axis2/services/RadiusNbiService?wsdl"));
        } catch (MalformedURLException e) {
            throw new CyberixException(e, "Invalid NBI url");
        }

        // Configured seconds are multiplied by 1000, so a setting of 30 gives 30000 ms. This is
        // the same key the system login reads.
        int requestTimeout = Convert.getInt(config.get("nbi.serviceLogin.requestTimeout.sec",
                SystemConfig.NBI_SERVICE_REQUEST_TIMEOUT_DEF), 120) * 1000; //сек -> мсек

        try {
            //Создание соединения
            RadiusNbiClient client = new RadiusNbiClient(
                    url,
                    username,
                    password,
                    Msg.getCurrent(),
                    Log.NBI,
                    CONNECTION_TIMEOUT_DEFAULT,
                    requestTimeout
            );

            return client;
        } catch (Exception e) {
            Log.FILE.error("Create NBI-WiFi-Radius error. url = " + url +
                    " Message: " + e.getMessage() +
                    " Class: " + (e.getClass() != null ? e.getClass().getName() : ""));
            throw new NbiTransportException(Msg.getDefMessage("msg.error.fatal"));
        }
    }

    /**
     * Открываем соединение с NBI Радиуса под системным логином.
     * Логин и пароль системного пользователя берутся из настроек
     * nbi.serviceLogin.user и nbi.serviceLogin.password соответственно.
     * <p>Важно! При установлении соединения проверяется наличие привилегий Superuser у системного пользователя.
     * При отсутствии привилегий {@link ClientViewNotificationEvent} с
     * {@link NotificationType#SERVICE_USER_NOT_SU} публикуется в сессию и в глобальную шину</p>
     *
     * @return {@link RadiusNbiClient} если соединение установлено
     * @throws CyberixException при неверном адресе NBI в настройках
     * @throws NbiTransportException если соединение не удалось установить за все попытки
     */
    public static RadiusNbiClient createSystemNbiUser() throws CyberixException {
        final SystemConfig config = App.getInstance().getSystemConfig();
        final URL url;
        try {
            url = new URL(config.get("nbiaddress", "http://localhost:8080/axis2/services/RadiusNbiService?wsdl"));
        } catch (MalformedURLException e) {
            Log.L.error("Failed to create service connection to NBI", e);
            throw new CyberixException(e, "Invalid NBI url");
        }

        // Account name and password come from nbi.serviceLogin.user and nbi.serviceLogin.password,
        // with built-in fallbacks when unset.
        final String systemUsername = config.get("nbi.serviceLogin.user", "softwlc_service");

        final String systemPassword = config.get("nbi.serviceLogin.password", "changeme");

        final int requestTimeout = Convert.getInt(config.get("nbi.serviceLogin.requestTimeout.sec",
                SystemConfig.NBI_SERVICE_REQUEST_TIMEOUT_DEF), 120) * 1000; //сек -> мсек

        final int MAX_TRY_AMOUNT = 5;

        // Attempts follow each other with no pause, and a failed getClientInfo counts as a failed
        // attempt just like a failed constructor. Only attempts 1 to 4 log their failure; after
        // the fifth the loop ends and the fatal NbiTransportException is thrown.
        for (int i = 1; i <= MAX_TRY_AMOUNT; i++) {
            try {
                //Создание соединения
                final RadiusNbiClient client = new RadiusNbiClient(
                        url,
                        systemUsername,
                        systemPassword,
                        Msg.getCurrent(),
                        Log.NBI,
                        CONNECTION_TIMEOUT_DEFAULT,
                        requestTimeout
                );

                //Проверка привилегий SU у сервисного пользователя
                final RadiusNbiServicePortType nbiServicePortType = client.getPort();
                final NbiClientInfo clientInfo = nbiServicePortType.getClientInfo().getResponse();
                Log.L.info("Service NBI connection established: " + clientInfo.getClientLogin());
                // Lacking superuser rights does not fail the attempt, and the client is still
                // returned. The event is posted asynchronously on the global bus and also
                // published on the user bus of the current wrapped session, when there is one.
                if (!clientInfo.isSuperuser()) {
                    Log.L.warn("Service NBI connection has no superuser privileges");
                    final ClientViewNotificationEvent event = new ClientViewNotificationEvent(
                            NotificationType.SERVICE_USER_NOT_SU,
                            new Date(),
                            systemUsername
                    );
                    StaticEventBus.getInstance().post(event).asynchronously();
                    CurrentUser.getSessionWrapped()
                            .map(EventDrivenVaadinSession::getUserEventBus)
                            .ifPresent(bus -> bus.publish(event));
                }
                return client;
            } catch (Exception e) {
                if (i != MAX_TRY_AMOUNT) {
                    Log.L.error("Failed to create service connection to NBI [NBI-WiFi-Radius error]. url = " + url +
                            " Message: " + e.getMessage() +
                            " Class: " + (e.getClass() != null ? e.getClass().getName() : ""));
                }
            }
        }
        // Reached only when all five attempts threw.
        throw new NbiTransportException(Msg.getDefMessage("msg.error.fatal"));
    }

    /**
     * Check PCRF tab and create PCRF NBI port for Netflows
     */
    public static void checkAndCreatePcrfPort() {
        // Delegates with empty username and password.
        checkAndCreatePcrfPort("", "");
    }

    /**
     * Check PCRF tab and create PCRF NBI port for Netflows
     *
     * @param username User name
     * @param password User password
     */
    public static void checkAndCreatePcrfPort(String username, String password) {
        // With the pcrfCommon tab present and PCRF_NBI_URL set, a new PcrfNbiPort replaces the
        // current one. With an empty URL, errors are logged and the existing port is kept. Without
        // the tab, the port is cleared to null. A construction failure becomes an unchecked
        // NbiTransportException, which authenticate handles in its NbiTransportException branch.
        TabManD tab = TabRepository.getInstance().get(TabManType.pcrfCommon);
        if (tab.isExist()) {
            String url = App.getInstance().getSettings().get(Setting.PCRF_NBI_URL);
            if (url != null && !url.isEmpty()) {
                try {
                    PcrfNbiPort.set(new PcrfNbiPort(url, username, password));
                } catch (Exception e) {
                    Log.FILE.error("Create Netflow-NBI error. url = " + url +
                            " Message: " + e.getMessage() +
                            " Class: " + (e.getClass() != null ? e.getClass().getName() : ""));
                    throw new NbiTransportException(Msg.getDefMessage("msg.error.fatal"));
                }
            } else {
                Log.FILE.error(PcrfLangLabel.PcrfNbiAccesNotConfigured.getName());
                Log.FILE.error(App.getInstance().getSettings());
            }
        } else {
            PcrfNbiPort.set(null);
        }
    }
}
