package org.cyberix.wifi.customer.config;

import java.io.File;
import java.util.Properties;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.tools.FileTools;

/**
 * Сонфигурация свойств приложения.
 * <p>
 * Позволяет использовать:
 * <ul>
 * <li>адрес NBI</li>
 * <li>данные учетной записи администратора для входа на сервис NBI</li>
 * <li>время ожидания выполнения запроса в SoftWLC</li>
 * <li>параметры подключения к WebSockeet сервису мониторинга</li>
 * </ul>
 *
 */
public class SystemConfig {

    /** Свойства - <b>адрес NBI</b> для запросов. */
    public static final String NBI_KEY = "nbiaddress";

    /** Свойства - <b>дефолтное значение адреса</b> для запросов. */
    public static final String NBI_KEY_DEF = "http://localhost:8080/axis2/services/RadiusNbiService?wsdl";

    /** Свойства - <b>имя администратора</b> для учетки сервиса. */
    public static final String NBI_SERVICE_LOGIN_USER = "nbi.serviceLogin.user";

    /** Свойства - <b>имя администратора по умолчанию</b> для учетки сервиса. */
    public static final String NBI_SERVICE_LOGIN_USER_DEF = "softwlc_service";

    /** Свойства - <b>пароль администратора</b> для учетки сервиса. */
    public static final String NBI_SERVICE_LOGIN_PASSWORD = "nbi.serviceLogin.password";

    /** Свойства - <b>пароль администратора по умолчанию</b> для учетки сервиса. */
    public static final String NBI_SERVICE_LOGIN_PASSWORD_DEF = "CHANGE_ME";

    /** Свойства - <b>таймаут запроса</b> в SoftWLC. */
    public static final String NBI_SERVICE_REQUEST_TIMEOUT = "nbi.serviceLogin.requestTimeout.sec";

    /** Дефолтное значение - <b>таймаут запроса</b> в SoftWLC. */
    public static final int NBI_SERVICE_REQUEST_TIMEOUT_DEF_VALUE = 2*60;

    /** Свойства - <b>таймаут запроса</b> в SoftWLC (значение по умолчанию). */
    public static final String NBI_SERVICE_REQUEST_TIMEOUT_DEF = String.valueOf(NBI_SERVICE_REQUEST_TIMEOUT_DEF_VALUE);

    /** Свойства - <b>тип подключения к источнику данных</b> сервис оперативного мониторинга. */
    public static final String DATA_SERVICE_TYPE = "data.service.type";

    /** Свойства - <b>хост сервиса оперативного мониторинга</b>. */
    public static final String BONNIE_SERVICE_HOST = "bonnie.service.host";

    /** Значение по умолчанию - <b>хост сервиса оперативного мониторинга</b>. */
    public static final String BONNIE_SERVICE_HOST_DEF = "localhost";

    /** Свойства - <b>порт сервиса оперативного мониторинга</b>. */
    public static final String BONNIE_SERVICE_PORT = "bonnie.service.port";

    /** Значение по умолчанию - <b>порт сервиса оперативного мониторинга</b>. */
    public static final int BONNIE_SERVICE_PORT_DEF = 9070;

    /** Свойства - <b>хост сервиса мониторинга</b>. */
    public static final String MONITORING_SERVICE_HOST = "monitoring.service.host";

    /** Значение по умолчанию - <b>хост сервиса мониторинга</b>. */
    public static final String MONITORING_SERVICE_HOST_DEF = "localhost";

    /** Свойства - <b>порт сервиса мониторинга</b>. */
    public static final String MONITORING_SERVICE_PORT = "monitoring.service.port";

    /** Значение по умолчанию - <b>порт сервиса мониторинга</b>. */
    public static final int MONITORING_SERVICE_PORT_DEF = 9090;

    /** Свойства - <b>хост сервиса мониторинга активности администраторов</b>. */
    public static final String BRUCE_SERVICE_HOST = "bruce.service.host";

    /** Значение по умолчанию - <b>хост сервиса мониторинга активности администраторов</b>. */
    public static final String BRUCE_SERVICE_HOST_DEF = "localhost";

    /** Свойства - <b>порт сервиса мониторинга активности администраторов</b>. */
    public static final String BRUCE_SERVICE_PORT = "bruce.service.port";

    /** Значение по умолчанию - <b>порт сервиса мониторинга активности администраторов</b>. */
    public static final int BRUCE_SERVICE_PORT_DEF = 8008;

    /** Свойства - <b>хост сервиса фоновых работ</b>. */
    public static final String JOBS_SERVICE_HOST = "jobs.service.host";

    /** Значение по умолчанию - <b>хост сервиса фоновых работ</b>. */
    public static final String JOBS_SERVICE_HOST_DEF = "localhost";

    /** Свойства - <b>порт сервиса фоновых работ</b>. */
    public static final String JOBS_SERVICE_PORT = "jobs.service.port";

    /** Значение по умолчанию - <b>порт сервиса фоновых работ</b>. */
    public static final int JOBS_SERVICE_PORT_DEF = 9696;

    /** Имя файла конфигурации. */
    public static final String CONFIG_FILE_NAME = "system.xml";

    /** Загруженная конфигурация. */
    private final Properties prop;

    /**
     * Конструктор.
     *
     * @param configDir папка с файлом конфигурации.
     * @throws CyberixException ошибка конфигурации.
     */
    public SystemConfig(File configDir) throws CyberixException {
        // Always reads the file named CONFIG_FILE_NAME inside configDir. The properties are loaded
        // once, here.
        File configFile = new File(configDir, CONFIG_FILE_NAME);
        prop = FileTools.loadProperties(configFile);
    }

    /**
     * Получить свойство.
     *
     * @param key ключ.
     * @return значение. Может быть null.
     */
    public String get(String key) {
        // Returns null when the key is absent. The port defaults are ints, so callers must convert
        // the string themselves.
        return prop.getProperty(key);
    }

    /**
     * Получить свойство.
     *
     * @param key ключ.
     * @param defaultv значение, возвращаемое при отсутствии свойства.
     * @return значение или defaultv.
     */
    public String get(String key, String defaultv) {
        // The default applies only when the key is absent; a key present with an empty value
        // returns the empty string. The timeout default NBI_SERVICE_REQUEST_TIMEOUT_DEF is the
        // string "120" (2 × 60 seconds), so it can be passed here directly.
        return prop.getProperty(key, defaultv);
    }
}
