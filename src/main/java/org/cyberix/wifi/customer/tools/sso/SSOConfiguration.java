package org.cyberix.wifi.customer.tools.sso;

import static org.cyberix.wifi.customer.samples.settings.Setting.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.samples.settings.Setting;

/**
 * Settings for SSO, read once from SystemConfig when the singleton is first built. Every setting
 * that is read and turns out null or empty is recorded in invalidParametersList. Which settings
 * get read depends on the configured vendor.
 */
public final class SSOConfiguration {

    /**
     * Системные настройки.
     */
    private final SystemConfig systemConfig;

    /**
     * Таймаут http-запросов к REST SSO-сервера, если не задано в конфигурации (секунды).
     */
    private static final int SERVER_DEFAULT_TIMEOUT = 10;

    /**
     * Порт http-запросов к REST SSO-сервера, если не задано в конфигурации.
     */
    private static final int SERVER_DEFAULT_PORT = 80;

    /**
     * Разделитель компонентов URI
     */
    public static final String CONFIG_PATH_SPLITTER = "/";

    /**
     * Признак включения SSO.
     */
    private final boolean ssoEnabled;

    /**
     * Таймаут http-запросов к REST SSO-сервера (секунды).
     */
    private final int restServerTimeout;

    /**
     * Протокол http-запросов к REST SSO-сервера.
     */
    private final String restServerProtocol;

    /**
     * Адрес сервера.
     */
    private final String restServerAddress;

    /**
     * Порт http-запросов к REST SSO-сервера.
     */
    private final int restServerPort;

    /**
     * Протокол http-запросов к SSO-сервера.
     */
    private final String authServerProtocol;

    /**
     * Адрес сервера аутентификации.
     */
    private final String authServerAddress;

    /**
     * Порт http-запросов авторизации к сервера аутентификации.
     */
    private final int authServerPort;

    /**
     * Путь запросов авторизации к сервера аутентификации.
     */
    private final String authServerPath;

    /**
     * Путь запросов разлогирования к сервера аутентификации.
     */
    private final String authLogoutPath;

    /**
     * Версия протокола REST API SSO.
     */
    private String serverVersion = null;

    /**
     * Поставщик (vendor) SSO.
     */
    private final String providerVendor;

    /**
     * Пути запросов к API.
     */
    private String getTokenPath;
    private String getUserInfoPath;
    private String addUserPath = null;
    private String updateUserPath = null;
    private String delUserPath = null;
    private String addUserParamPath = null;
    private String delUserParamPath = null;
    private String getUserByNamePath = null;
    private String resetPasswordPath = null;
    private String getUserByParamPath = null;
    private String getUserByEmailPath = null;

    /**
     * Имя пользователя SSO.
     */
    private String username = null;

    /**
     * Пароль SSO.
     */
    private String password = null;

    /**
     * Идентификатор клиента SSO.
     */
    private final String clientId;

    /**
     * Признак использования аутентификации по логину/паролю шлюза.
     */
    private final boolean localAuthEnabled;

    /**
     * Секрет клиента SSO.
     */
    private final String clientSecret;

    /**
     * Redirect uri.
     */
    private final String ssoRedirectUri;

    /**
     * Список некорректных параметров конфигруации SSO
     */
    private final List<Setting> invalidParametersList;

    /**
     * Конструктор класса.
     */
    private SSOConfiguration() {
        // Both fields have to be assigned before the first getConfig call, because getConfig reads
        // through systemConfig and records empty values in the list.
        systemConfig = App.getInstance().getSystemConfig();
        invalidParametersList = new ArrayList<>();
        // чтение конфигурации SSO
        ssoEnabled = Boolean.parseBoolean(getConfig(SSO_ENABLED));
        // An empty timeout is still listed in invalidParametersList, even though
        // SERVER_DEFAULT_TIMEOUT is passed as the fallback. The two ports below behave the same
        // way.
        restServerTimeout = Convert.getInt(getConfig(SSO_REST_SERVER_TIMEOUT), SERVER_DEFAULT_TIMEOUT);
        restServerProtocol = getConfig(SSO_REST_SERVER_PROTOCOL);
        restServerAddress = getConfig(SSO_REST_SERVER_ADDRESS);
        restServerPort = Convert.getInt(getConfig(SSO_REST_SERVER_PORT), SERVER_DEFAULT_PORT);
        authServerProtocol = getConfig(SSO_AUTH_SERVER_PROTOCOL);
        authServerAddress = getConfig(SSO_AUTH_SERVER_ADDRESS);
        authServerPort = Convert.getInt(getConfig(SSO_AUTH_SERVER_PORT), SERVER_DEFAULT_PORT);
        authServerPath = getConfig(SSO_AUTH_AUTH_PATH);
        authLogoutPath = getConfig(SSO_AUTH_LOGOUT_PATH);
        // Must be read before the vendor branch below, which compares against it through the
        // getter.
        providerVendor = getConfig(SSO_REST_PROVIDER_VENDOR);
        clientId = getConfig(SSO_CLIENT_ID);
        localAuthEnabled = Boolean.parseBoolean(getConfig(SSO_LOCALAUTH_ENABLED));
        clientSecret = getConfig(SSO_CLIENT_SECRET);
        ssoRedirectUri = getConfig(SSO_REDIRECT_URI);

        // The vendor match ignores case, so "RTK" and "rtk" both select this branch. Only the
        // settings of the matching vendor are read and checked. For any other vendor, all API
        // paths stay null and none of them is counted as invalid.
        if (SSOProviderTypes.RTK.getName().equalsIgnoreCase(this.getProviderVendor())) {
            username = getConfig(SSO_REST_USERNAME);
            password = getConfig(SSO_REST_PASSWORD);
            serverVersion = getConfig(SSO_REST_PROTOCOL_VERSION);
            // The version is appended after the configured path, so "/token" and "v1" give
            // "/token/v1".
            getTokenPath = concatenatePath(getConfig(SSO_REST_GETTOKEN_PATH), serverVersion);
            getUserInfoPath = concatenatePath(getConfig(SSO_REST_USERINFO_PATH), serverVersion);
            addUserPath = concatenatePath(getConfig(SSO_REST_ADDUSER_PATH), serverVersion);
            updateUserPath = concatenatePath(getConfig(SSO_REST_UPDATEUSER_PATH), serverVersion);
            delUserPath = concatenatePath(getConfig(SSO_REST_DELUSER_PATH), serverVersion);
            addUserParamPath = concatenatePath(getConfig(SSO_REST_ADDUSERPARAM_PATH), serverVersion);
            delUserParamPath = concatenatePath(getConfig(SSO_REST_DELUSERPARAM_PATH), serverVersion);
            getUserByNamePath = concatenatePath(getConfig(SSO_REST_USER_BY_NAME_PATH), serverVersion);
            resetPasswordPath = concatenatePath(getConfig(SSO_REST_RESET_PASSWORD_PATH), serverVersion);
            getUserByParamPath = concatenatePath(getConfig(SSO_REST_GET_USER_BY_PARAM_PATH), serverVersion);
            getUserByEmailPath = concatenatePath(getConfig(SSO_REST_GET_USER_BY_EMAIL_PATH), serverVersion);
        } else if (SSOProviderTypes.KEYCLOAK.getName().equalsIgnoreCase(this.getProviderVendor())) {
            // Keycloak paths are used as configured, without a version suffix. Username, password
            // and serverVersion stay null.
            getTokenPath = getConfig(SSO_REST_GETTOKEN_PATH);
            getUserInfoPath = getConfig(SSO_REST_USERINFO_PATH);
        }
    }

    /**
     * Реализация синглтона через инициализацию по требованию.
     */
    private static final class ConfigurationHolder {

        /**
         * Синглтон конфигурации.
         */
        static final SSOConfiguration INSTANCE = new SSOConfiguration();
    }

    /**
     * The holder class is initialized on the first call, which the JVM does once and
     * thread-safely, so the configuration is read exactly once. Later SystemConfig changes are not
     * seen. If the constructor throws, this call fails with an Error, and so does every later one.
     */
    public static SSOConfiguration getInstance() {
        return ConfigurationHolder.INSTANCE;
    }

    /**
     * Joins with "/" and adds nothing at the ends: ("/users/v1", "42") gives "/users/v1/42". A
     * null element becomes the text "null", and an empty one leaves a doubled slash.
     */
    private String concatenatePath(final String... paths) {
        return String.join(CONFIG_PATH_SPLITTER, paths);
    }

    /**
     * Возвращает параметр конфигурации
     *
     * @param setting код параметра
     * @return значение параметра
     */
    private String getConfig(final Setting setting) {
        Objects.requireNonNull(setting);
        final String config = systemConfig.get(setting.getKey());
        // isEmpty covers null and "" but not blank text, so "  " passes. The value is returned
        // unchanged either way.
        if (StringUtils.isEmpty(config)) {
            // параметр пуст
            invalidParametersList.add(setting);
        }
        return config;
    }

    /**
     * Получить таймаут http-запросов к сервера SSO (секунды).
     *
     * @return таймаут http-запросов к сервера SSO (секунды)
     */
    public int getRestServerTimeout() {
        return restServerTimeout;
    }

    /**
     * Получить протокол http-запросов к серверу SSO.
     *
     * @return протокол http-запросов к серверу SSO
     */
    public String getRestServerProtocol() {
        return restServerProtocol;
    }

    /**
     * Получить адрес серверу SSO.
     *
     * @return адрес серверу SSO
     */
    public String getRestServerAddress() {
        return restServerAddress;
    }

    /**
     * Получить порт http-запросов к серверу SSO.
     *
     * @return порт http-запросов к серверу SSO
     */
    public int getRestServerPort() {
        return restServerPort;
    }

    /**
     * Получить путь запроса получения токена.
     *
     * @return путь запроса получения токена
     */
    public String getGetTokenPath() {
        return getTokenPath;
    }

    /**
     * Получить путь запроса получения информации о пользователе.
     *
     * @return путь запроса получения о пользователе
     */
    public String getGetUserInfoPath() {
        return getUserInfoPath;
    }

    /**
     * Получить путь запроса создания пользователя.
     *
     * @return путь запроса создания пользователя
     */
    public String getAddUserPath() {
        return addUserPath;
    }

    /**
     * Получить путь запроса обновления пользователя.
     *
     * @return путь запроса обновления пользователя
     */
    public String getUpdateUserPath() {
        return updateUserPath;
    }

    /**
     * Получить путь запроса удаления пользователя.
     *
     * @param ssoUID
     * @return путь запроса удаления пользователя
     */
    public String getDelUserPath(String ssoUID) {
        // The user id becomes the last segment: "/users/v1" and "42" give "/users/v1/42".
        return concatenatePath(delUserPath, ssoUID);
    }

    /**
     * Получить путь запроса добавления параметров пользователя.
     *
     * @param ssoUID
     * @return путь запроса добавления параметров пользователя
     */
    public String getAddUserParamPath(String ssoUID) {
        return concatenatePath(addUserParamPath, ssoUID);
    }

    /**
     * Получить путь запроса удаления параметров пользователя.
     *
     * @param ssoUID
     * @return путь запроса удаления параметров пользователя
     */
    public String getDelUserParamPath(String ssoUID) {
        return concatenatePath(delUserParamPath, ssoUID);
    }

    /**
     * Получить путь запроса получения информации о пользователе по имени.
     *
     * @return путь запроса получения информации о пользователе по имени
     */
    public String getGetUserByNamePath() {
        return getUserByNamePath;
    }

    /**
     * Получить путь запроса смены пароля пользователю по имени.
     *
     * @return путь запроса смены пароля пользователю по имени
     */
    public String getResetPasswordPath() {
        return resetPasswordPath;
    }

    /**
     * Получить имя пользователя SSO из конфигурации.
     *
     * @return имя пользователя SSO из конфигурации
     */
    public String getUsername() {
        return username;
    }

    /**
     * Получить пароль SSO из конфигурации.
     *
     * @return пароль SSO из конфигурации
     */
    public String getPassword() {
        return password;
    }

    /**
     * Получить идентификатор клиента SSO из конфигурации.
     *
     * @return идентификатор клиента SSO из конфигурации
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Получить секрет клиента SSO из конфигурации.
     *
     * @return секрет клиента SSO из конфигурации
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Получить протокол http-запросов к серверу авторизации SSO.
     *
     * @return протокол http-запросов к серверу авторизации SSO
     */
    public String getAuthServerProtocol() {
        return authServerProtocol;
    }

    /**
     * Получить адрес серверу authSSO.
     *
     * @return адрес серверу authSSO
     */
    public String getAuthServerAddress() {
        return authServerAddress;
    }

    /**
     * Получить порт http-запросов к серверу SSO.
     *
     * @return порта http-запросов к серверу SSO
     */
    public int getAuthServerPort() {
        return authServerPort;
    }

    /**
     * Получить поставщика SSO.
     *
     * @return поставщика SSO
     */
    public String getProviderVendor() {
        return providerVendor;
    }

    /**
     * Получить версию REST API SSO из конфигурации.
     *
     * @return версию REST API SSO из конфигурации
     */
    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * Получить признак активации SSO.
     *
     * @return признак активации SSO
     */
    public Boolean isSsoEnabled() {
        return ssoEnabled;
    }

    /**
     * Получить redirectUri.
     *
     * @return redirectUri
     */
    public String getSsoRedirectUri() {
        return ssoRedirectUri;
    }

    /**
     * Получить путь запроса авторизации.
     *
     * @return путь запроса авторизации
     */
    public String getAuthServerPath() {
        return authServerPath;
    }

    /**
     * Получить путь запроса выхода из сессии.
     *
     * @return путь запроса выхода из сессии
     */
    public String getAuthLogoutPath() {
        return authLogoutPath;
    }

    /**
     * Получить путь запроса данных пользователя.
     *
     * @return путь запроса данных пользователя
     */
    public String getGetUserByParamPath(String username) {
        // Builds "<base>/id_app_<clientId>/<username>". For example, base "/users/v1", client id
        // "portal" and user "ivan" give "/users/v1/id_app_portal/ivan".
        return concatenatePath(getUserByParamPath, "id_app_" + getClientId(), username);
    }

    /**
     * Получить путь запроса данных пользователя по параметру.
     *
     * @return путь запроса данных пользователя по параметру
     */
    public String getGetUserByParamPath() {
        return getUserByParamPath;
    }

    /**
     * Получить некорретные настройки конфигурации SSO.
     *
     * @return список ошибочных настроек SSO
     */
    public List<Setting> getInvalidParametersList() {
        // Returns the internal list itself, so a caller that changes it also changes what
        // isConfigurationValid reports.
        return invalidParametersList;
    }

    /**
     * Провверка конфигруации SSO
     *
     * @return true - конфигурация корректна, false - в конфигурации есть ошибки
     */
    public Boolean isConfigurationValid() {
        // True only if no setting read so far was null or empty, including those that have numeric
        // defaults. Vendor-specific settings count only for the vendor in use.
        return invalidParametersList.isEmpty();
    }

    /**
     * Получить путь запроса информации о пользователе по емейлу.
     *
     * @return путь запроса информации о пользователе по емейлу
     */
    public String getGetUserByEmailPath() {
        return getUserByEmailPath;
    }

    public boolean isLocalAuthEnabled() {
        return localAuthEnabled;
    }
}
