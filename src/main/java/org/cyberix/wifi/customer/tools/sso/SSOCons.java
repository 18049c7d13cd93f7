package org.cyberix.wifi.customer.tools.sso;

import java.util.Arrays;

/**
 * Константы.
 */
public interface SSOCons {

    /**
     * Redirect uri.
     */
    String REDIRECT_URI = "redirect_uri";

    /**
     * Идентификатор клиента.
     */
    String CLIENT_ID = "client_id";

    /**
     * Тип ответа от системы безопасности.
     */
    String RESPONSE_TYPE = "response_type";

    /**
     * имя параметра scope.
     */
    String SCOPE = "scope";

    /**
     * значение scope openid.
     */
    String OPENID = "openid";

    /**
     * параметр - сообщение об ошибке.
     */
    String ERROR_MESSAGE = "errorMessage";

    /**
     * параметр - описание ошибки от системы безопасности.
     */
    String ERROR_DESCRIPTION = "error_description";

    /**
     * параметр - ошибка от системы безопасности.
     */
    String ERROR = "error";

    /**
     * приходящий от SSO-провайдера ключ на сессию.
     */
    String ACCESS_TOKEN = "access_token";

    /**
     * Field names in the token endpoint's JSON response; expires_in is a lifetime in seconds.
     */
    String EXPIRES_IN = "expires_in";

    String REFRESH_TOKEN = "refresh_token";

    String REFRESH_EXPIRES_IN = "refresh_expires_in";

    /**
     * Значение no-cache.
     */
    String NO_CACHE = "no-cache";

    /**
     * параметр, содержащий ИД пользователя.
     */
    String USER_ID = "user_id";

    /**
     * Ошибка авторизации ключа доступа.
     */
    String UNAUTHORIZED = "Unauthorized";

    Integer DEFAULT_AUTH_TOKEN_RETRY_COUNT = 2;

    /**
     * ключ SSOToken
     */
    String SSO_TOKEN = "sso_token";

    /**
     * ключ SSOUserName
     */
    String SSO_USERNAME = "sso_username";

    /**
     * /sso/logout
     */
    String SSO_LOGOUT_PATH = "/sso/logout";

    String SSO_USER_NOTFOUND_PARAM = "user-not-found";

    String SSO_USER_NOTFOUND_REASON_PARAM = "reason";

    /**
     * Разделитель между компонентами Uri
     */
    String CONFIG_PATH_SPLITTER = "/";

    /**
     * поле email
     */
    String EMAIL = "email";

    String SSO_INSTANCE = "SSO_INSTANCE";

    /**
     * Number of SSOAttributes values whose isObligatory is true. It is counted once, when SSOCons
     * is first initialized, and like every interface field it is implicitly static and final.
     */
    Long SSO_OBLIGATORY_ATTR = Arrays.stream(SSOAttributes.values()).filter(SSOAttributes::isObligatory).count();
}
