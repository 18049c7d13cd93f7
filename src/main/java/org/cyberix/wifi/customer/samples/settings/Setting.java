package org.cyberix.wifi.customer.samples.settings;

import java.util.Objects;

import org.cyberix.wifi.customer.samples.maps.TileServerEnum;

/**
 * Each constant binds a setting key and an optional default. getKey returns the key string, not
 * the constant name. Keys must stay distinct, and the enum does not check for duplicates.
 */
public enum Setting {

  // Настройки шаблона сообщения b2b рассылки
  MESSAGE_SUBJECT_B2B("b2b.subject"),
  MESSAGE_TEMPLATE_B2B_SEND("message.template.b2b.send"),

  // Настройка шаблона в сообщении о создании/редактрирование аккаунта WiFi
  MESSAGE_SUBJECT_B2B_ACCOUNT("b2b.account.notification.subject", ""),
  MESSAGE_TEMPLATE_B2B_ACCOUNT("b2b.account.notification.message.template"), 
  MESSAGE_TEMPLATE_B2B_ACCOUNT_SSO("b2b.account.notification.message.sso.template"),
  

  // Адрес ЛК
  WIFI_CAB_URL("lk.url"), 

  // Настройки шаблона для SNMP HTTP рассылки
  MESSAGE_SUBJECT("snmp.subject", ""),
  MESSAGE_TEMPLATE_CREATED("snmp.createtemplate"),
  MESSAGE_TEMPLATE_MODIFIED("snmp.edittemplate"),
  MESSAGE_TEMPLATE_DELETED("snmp.deletetemplate"),

  // Настройки шаблона для SMS и E-MAIL рассылок
  MESSAGE_TEMPLATE_CREATED_SMS("message.template.created.sms"),
  MESSAGE_TEMPLATE_MODIFIED_SMS("message.template.modified.sms"),
  MESSAGE_TEMPLATE_DELETED_SMS("message.template.deleted.sms"),
  MESSAGE_TEMPLATE_SSID_PASSWORD_CHANGE_SMS("message.template.ssid_psk_change.sms"),
  MESSAGE_TEMPLATE_SSID_PASSWORD_CHANGE_EMAIL("message.template.ssid_psk_change.email"),
  MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_SMS("message.template.bulk_user_pwd_change.sms"),
  MESSAGE_TEMPLATE_ENTERPRISE_PWD_CHANGE_EMAIL("message.template.bulk_user_pwd_change.email"),

  MESSAGE_SUPPORT_SETTINGS("message.template.support"),
  MESSAGE_SUPPORT_SETTINGS_DOC("message.template.doc"),

  // Настройки отображения разделов для доменов
  UI_SHOW_DOMAIN_SHAPER("ui.domain.show_shaper"),
  UI_SHOW_DOMAIN_SORM2("ui.domain.show_sorm2"),
  UI_SHOW_DOMAIN_SORM3("ui.domain.show_sorm3"),
  UI_SHOW_DEVICE_INFO("ui.device.show_info"),

  // Настройка сервера PCRF
  PCRF_NBI_URL("pcrf.nbi.url"),

  // Настройки отображения заголовка
  UI_TITLE("ui.title"),

  // Настройка удаления журнала
  LOG_CLEANER_MAX_TIME("monitor.cleareventlog.maxtime"),
  // Настройка удаления ссылок для хранения паролей
  PASSWORD_LINKS_CLEANER_MAX_TIME("monitor.clearpasswordlinks.maxtime"),
  // Адрес портала
  PORTAL_ADDRESS("portal.address"),
  // Клиент уведомлений NGW
  NGW_NOTIF_CLIENT("view.settings.integration.ngw.notification.caption"),
  // Настройки отображения ссылки на сайт
  PORTAL_URL("portal.url"),
  // Настройки отображения ссылки на страницу DPI
  DPI_LINK("dpi.page.url"),
  /**
   * Flag paired with DPI_LINK above; the URL and its on/off switch are separate keys.
   */
  DPI_LINK_ENABLED("dpi.page.enabled"),
  PORTAL_LOCAL_URL("portal.localurl"),
  // Адрес HotWiFi
  HOT_WIFI("hotwifi.url"),
  // Настройки отображения ссылки на поддержку
  SUPPORT_LINK_ENABLED("support.page.enabled"),
  /**
   * URL paired with SUPPORT_LINK_ENABLED above.
   */
  SUPPORT_LINK("support.page.url"),
  // Отключение проверки сертификата
  CERTIFICATE_DISABLE("certificate.check.disable"),
  // Настройка шаблона смены пароля пользователей портала
  MESSAGE_TEMPLATE_AUTH_USER_PWD_REQUEST("message.template.auth_user.pwd.change.request"),
  MESSAGE_TEMPLATE_AUTH_USER_PWD_REPLY("message.template.auth_user.pwd.change.reply"),
  // Настройка времени хранения экспортов
  EXPORTS_STORAGE_EXPIRING_TIME("exports.clear_period"),
  // Максимальное количество воркеров очереди экспорта
  EXPORT_QUEUE_MAX_WORKERS_COUNT("exports.max_workers"),
  // Порог для определения возвращающихся пользователей
  RETURN_PERIOD("returnuser.period", "43200"),
  // Интервал отображения статистики
  STATISTIC_INTERVAL("statistic.interval", "daterangewidget.predefined.today"),
  // Активирование ваучера
  ACTIVATE_VOUCHER("activate.voucher"),
  // Отображаемые тайлы на картах
  MAPS_TILES("maps.tiles", TileServerEnum.OpenStreetMap.getLabel()),
  // Ключ API для карт
  MAPS_API_KEY("maps.apikey"),
  // Параметр разбивки зоны покрытия
  MAPS_SEGMENTATION("maps.segmentation", "6"),
  // Поддержка cisco
  INTEGRATION_CISCO_ENABLE("integration.cisco.enable"),
  // e-mail`ы для уведомлений тех поддержки провайдера
  EMAILS_TECHNICAL_SUPPORT_OF_PROVIDER("emails.technical.support"),
  // e-mail`ы для уведомлений для претензий
  EMAILS_FOR_CLAIMS("emails.for.claims"),
  // время для уведомлений об истечении лицензии
  LICENCE_EXPIREDNOTIFYTIME("licence.expirednotifytime"),
  // Включить аутентификацию через SSO
  SSO_ENABLED("sso.enabled"),
  // редирект пользователя после авторизации
  SSO_REDIRECT_URI("sso.redirectUri"),
  // Секрет клиента SSO
  SSO_CLIENT_SECRET("sso.clientSecret"),
  // Идентификатор клиента SSO
  SSO_CLIENT_ID("sso.clientId"),

  // включить/выключить авторизацию админов через OAuth для локальной аутентификации
  SSO_LOCALAUTH_ENABLED("sso.localauth.enabled"),

  // Адрес сервера OAuth2
  SSO_AUTH_SERVER_PROTOCOL("sso.auth.server.protocol"),
  SSO_AUTH_SERVER_ADDRESS("sso.auth.server.address"),
  SSO_AUTH_SERVER_PORT("sso.auth.server.port"),
  // Путь OAuth
  SSO_AUTH_AUTH_PATH("sso.auth.auth.path"),
  SSO_AUTH_LOGOUT_PATH("sso.auth.logout.path"),

  // Адрес админского API
  SSO_REST_SERVER_PROTOCOL("sso.rest.server.protocol"),
  SSO_REST_SERVER_ADDRESS("sso.rest.server.address"),
  SSO_REST_SERVER_PORT("sso.rest.server.port"),
  /**
   * The key suffix names seconds; the enum itself only holds the key, not a unit or value.
   */
  SSO_REST_SERVER_TIMEOUT("sso.rest.server.timeout.sec"),
  // Vendor
  SSO_REST_PROVIDER_VENDOR("sso.rest.protocol.provider"),
  // Версия протокола
  SSO_REST_PROTOCOL_VERSION("sso.rest.protocol.version"),
  // Имя пользователя
  SSO_REST_USERNAME("sso.rest.username"),
  // Его пароль
  SSO_REST_PASSWORD("sso.rest.password"),
  // Путь получения ТОКЕНА
  SSO_REST_GETTOKEN_PATH("sso.rest.getToken.path"),
  SSO_REST_USERINFO_PATH("sso.rest.getUserInfo.path"),
  SSO_REST_ADDUSER_PATH("sso.rest.addUser.path"),
  SSO_REST_UPDATEUSER_PATH("sso.rest.updateUser.path"),
  SSO_REST_DELUSER_PATH("sso.rest.delUser.path"),
  SSO_REST_ADDUSERPARAM_PATH("sso.rest.addUserParam.path"),
  SSO_REST_DELUSERPARAM_PATH("sso.rest.delUserParam.path"),
  SSO_REST_USER_BY_NAME_PATH("sso.rest.getUserByName.path"),
  SSO_REST_RESET_PASSWORD_PATH("sso.rest.resetPassword.path"),
  SSO_REST_GET_USER_BY_PARAM_PATH("sso.rest.getUserByParam.path"),
  SSO_REST_GET_USER_BY_EMAIL_PATH("sso.rest.getUserByEmail.path"),

  // LEGACY
  SSO_USERNAME("sso.username"),
  /**
   * Legacy keys use sso.* without the rest segment, so they never share a key string with the
   * SSO_REST_* constants of the same purpose.
   */
  SSO_PASSWORD("sso.password"),
  SSO_GETTOKEN_PATH("sso.getToken.path"),
  SSO_AUTH_PATH("sso.auth.path"),
  SSO_LOGOUT_PATH("sso.logout.path"),
  SSO_USERINFO_PATH("sso.getUserInfo.path"),
  SSO_ADDUSER_PATH("sso.addUser.path"),
  SSO_UPDATEUSER_PATH("sso.updateUser.path"),
  SSO_DELUSER_PATH("sso.delUser.path"),
  SSO_ADDUSERPARAM_PATH("sso.addUserParam.path"),
  SSO_DELUSERPARAM_PATH("sso.delUserParam.path"),
  SSO_USER_BY_NAME_PATH("sso.getUserByName.path"),
  SSO_RESET_PASSWORD_PATH("sso.resetPassword.path"),

  // feedback
  FEEDBACK_ENABLED("feedback.enabled"),
  FEEDBACK_GREETING_TEXT("feedback.greeting.text"),
  FEEDBACK_GREETING_HEADER_TEXT("feedback.greeting.header"),
  FEEDBACK_PAGE_URL("feedback.page.url"),
  FEEDBACK_PERIOD("feedback.period"),
  FEEDBACK_MANDATORY("feedback.mandatory"),
  FEEDBACK_ROLES_ENABLED("feedback.roles.enabled"),
  FEEDBACK_ROLES("feedback.roles.list"),
  FEEDBACK_DOMAINS_ENABLED("feedback.domains.enabled"),
  FEEDBACK_DOMAINS("feedback.domains.list"),
  /**
   * Grouped with feedback, but its key has no feedback prefix.
   */
  CHANGE_SETTINGS_COUNTER("changesettings.counter"),

  // Включить/отключить управление через изменение параметра Expire
  ACCOUNT_EXPIRE_ENABLED("accountexpire.enabled"),
  // Для ACCOUNT_EXPIRE_ENABLED - с какой группы работается
  ACCOUNT_EXPIRE_START("accountexpire.start"),
  // Включить ping используя ICMP
  PING_ICMP_ENABLED("ping.icmp.enabled"),
  // Включить ping используя SNMP
  PING_SNMP_ENABLED("ping.snmp.enabled"),
  // Сборка и версия
  BUILD("build"),
  /**
   * The list ends with the semicolon after PASSWORD_HASHING_TYPE, so new constants go above that
   * line.
   */
  VERSION("version"),
  
  // алгоритм хэширования паролей
  PASSWORD_HASHING_TYPE("password.hashing.type");

  /**
   * Setting key; fixed at construction.
   */
  private final String key;
  /**
   * Default kept as text; null for constants built with the one-argument constructor.
   */
  private final String defaulte;

  /**
   * Конструктор
   * @param key
   */
  Setting(final String key) {
    // With no default, getDefaultStr yields the four-character string "null", not null and not an
    // empty string.
    this.key = key;
    this.defaulte = null;
  }

  /**
   * Used by constants with an explicit default, such as an empty subject "" or a number given as a
   * string like "6" for MAPS_SEGMENTATION. Every default is stored as text, including a tile label
   * taken from TileServerEnum when the enum is initialised.
   */
  Setting(final String key, String defaulte) {
    this.key = key;
    this.defaulte = defaulte;
  }
  
  public final String getKey() {
    return key;
  }

  /**
   * Objects.toString turns a missing default into "null", while MESSAGE_SUBJECT and
   * MESSAGE_SUBJECT_B2B_ACCOUNT return an empty string, so callers can tell the two cases apart.
   */
  public final String getDefaultStr(){
      return Objects.toString(defaulte);
  }
}
