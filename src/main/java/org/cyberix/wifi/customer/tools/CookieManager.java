package org.cyberix.wifi.customer.tools;

import com.vaadin.server.VaadinService;

import javax.servlet.http.Cookie;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.Par;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Менеджер cookie  авторизации
 */
public final class CookieManager {
  /**
   * Created lazily on the first getInstance call.
   */
  private static CookieManager storage;

  private CookieManager() {
  }

  /**
   * Возвращает экземпляр класса, либо создает new (singleton)
   *
   * @return - объект класса (singleton)
   */
  public static CookieManager getInstance() {
    if (storage == null) {
      storage = new CookieManager();
    }
    return storage;
  }

  /**
   * Записывает новый cookie (с параметром HttpOnly {@code false})
   *
   * @param title    - наименование поля Cookie
   * @param value    - значение
   * @param duration - Время жизни cookie в секундах ( Cookie.setMaxAge(duration); )
   */
  public void setCookie(String title, String value, int duration) {
    // Path "/" sends the cookie for every path of the host. Per the Servlet API, a positive
    // duration is seconds, 0 deletes, and a negative value lasts only for the browser session.
    Cookie cookie = new Cookie(title, value);
    cookie.setMaxAge(duration);
    cookie.setPath("/");
    // Needs an active Vaadin response, i.e. a call inside request handling.
    VaadinService.getCurrentResponse().addCookie(cookie);
  }

  /**
   * Записывает новый cookie
   *
   * @param title    - наименование поля Cookie
   * @param value    - значение
   * @param duration - Время жизни cookie в секундах ( Cookie.setMaxAge(duration); )
   * @param secure   - является ли cookie защищённым ( Cookie.setSecure(secure); ), применяется только при схеме https
   * @param httpOnly - недоступен ли cookie для скриптов ( Cookie.setHttpOnly(httpOnly); )
   */
  public void setCookie(String title, String value, int duration, boolean secure, boolean httpOnly) {
    Cookie cookie = new Cookie(title, value);
    cookie.setMaxAge(duration);
    cookie.setPath("/");
    cookie.setHttpOnly(httpOnly);

    Log.L.debug("Par.httpScheme = " + Par.getHttpScheme());
    // The secure argument is applied only when the configured scheme is https. Otherwise it is
    // ignored and the cookie still travels over http.
    if (!StringUtils.isBlank(Par.getHttpScheme()) && Par.getHttpScheme().equalsIgnoreCase("https")) {
      cookie.setSecure(secure);
    }
    VaadinService.getCurrentResponse().addCookie(cookie);
  }

  /**
   * Возвращает значение cookie по его наименованию
   *
   * @param title - наименование поля Cookie
   * @return значение
   */
  public String getCookieValue(String title) {
    // Needs an active Vaadin request, and title must not be null. The first cookie with a matching
    // name wins.
    Cookie[] cookies = VaadinService.getCurrentRequest().getCookies();
    // в запросе без cookie массив может отсутствовать
    if (cookies == null) {
      return null;
    }
    for (Cookie cookie : cookies) {
      if (title.equals(cookie.getName())) {
        return cookie.getValue();
      }
    }
    return null;
  }
}
