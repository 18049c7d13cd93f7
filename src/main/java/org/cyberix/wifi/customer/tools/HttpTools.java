/*
 * Logs a user into a web portal over HTTP and keeps each user's session cookie in a shared map
 * keyed by login. The expected order starts with getCsrfCode, which loads the login page, extracts
 * the hidden _csrf value and stores the first Set-Cookie. Next, sendPostApache posts the
 * credentials with that token and cookie and replaces the cookie with the one returned. Then
 * getUUIDCodeApache or isAuthorizedApache send the stored cookie. Every call builds and closes its
 * own client, rereading the certificate setting each time.
 */
package org.cyberix.wifi.customer.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;

public final class HttpTools {

  private HttpTools() {

  }

  /**
   * Shared by all users and threads, hence synchronized. It holds the raw value of one Set-Cookie
   * header per login, is overwritten on each successful step and is never removed by this class.
   */
  private static Map<String, String> cookieMap = Collections.synchronizedMap(new HashMap<>());

  /**
   * Matches the hidden _csrf input exactly as written, attribute order and self-closing slash
   * included; group 1 is the token value.
   */
  private static final Pattern CSRF_PATTERN = Pattern
      .compile("<input type=\"hidden\" name=\"_csrf\" value=\"(.+)\"/>");

  /**
   * When the certificate setting parses as true, the client accepts self-signed server
   * certificates in addition to those trusted by default. Any other value, null included, gives
   * the default client.
   */
  private static CloseableHttpClient createCustomHttpClient() throws KeyStoreException,
      NoSuchAlgorithmException, KeyManagementException {
    boolean disableCertificateCheck = Boolean.parseBoolean(App.getInstance()
        .getSettings().get(Setting.CERTIFICATE_DISABLE));
    CloseableHttpClient client;

    if (disableCertificateCheck) {
      client = HttpClients.custom()
          .setSSLSocketFactory(
              new SSLConnectionSocketFactory(
                  SSLContexts.custom()
                      .loadTrustMaterial(null, new TrustSelfSignedStrategy())
                      .build()))
          .build();
    } else {
      client = HttpClients.createDefault();
    }

    return client;
  }

  public static boolean isAuthorizedApache(String url, UserInfo userInfo) throws Exception {
    String currentCookie = cookieMap.get(userInfo.getLogin());

    // With no stored cookie the portal is not asked at all, and the user counts as unauthorized.
    if (StringUtils.isBlank(currentCookie)) {
      Log.L.debug("There is not cookie for current user: %s. Not authorized on Portal"
          .formatted(userInfo.getLogin()));
      return false;
    }

    HttpGet httpGet = new HttpGet(url);
    // Redirects are disabled so a 3xx answer and its Location header reach the check below instead
    // of being followed.
    RequestConfig config = RequestConfig.custom().setRedirectsEnabled(false).build();
    httpGet.setConfig(config);

    // A fresh cookie store in the context stands in for the client's own, so the only cookie sent
    // is the header set by hand; the store is cleared once the response is read.
    HttpContext context = new BasicHttpContext();
    BasicCookieStore store = new BasicCookieStore();
    context.setAttribute(HttpClientContext.COOKIE_STORE, store);

    Log.L.debug("Setting the current Cookie in Authorized Request");
    httpGet.setHeader("Cookie", currentCookie);

    try (CloseableHttpClient client = createCustomHttpClient();
        CloseableHttpResponse response = client.execute(httpGet, context)) {
      String location = "";
      Header locationHeader = response.getFirstHeader("Location");
      if (locationHeader != null) {
        location = locationHeader.getValue();
      }
      Log.L.debug("Location header value is: " + location);
      store.clear();

      Log.L.debug("Portal authorized status code is: " + response.getStatusLine().getStatusCode());
      return response.getStatusLine().getStatusCode() == 200 || location
          .endsWith("epadmin");
    }
  }

  public static String getCsrfCode(String url, UserInfo userInfo) throws Exception {
    try (CloseableHttpClient client = createCustomHttpClient()) {

      HttpGet httpGet = new HttpGet(url);
      HttpResponse response = client.execute(httpGet);
      // handleResponse throws for status 300 and above, so the code check below only separates 200
      // from other 2xx codes.
      String responseBody = new BasicResponseHandler().handleResponse(response);
      int responseCode = response.getStatusLine().getStatusCode();

      if (responseCode == 200 && responseBody != null) {
        Matcher matcher = CSRF_PATTERN.matcher(responseBody);

        if (matcher.find()) {

          // The session cookie is stored only when a token was found, so a failed attempt keeps
          // any earlier cookie.
          Header setCookieHeader = response.getFirstHeader("Set-Cookie");
          if (setCookieHeader != null) {
            cookieMap.put(userInfo.getLogin(), setCookieHeader.getValue());
            Log.L.debug("Storing Set-Cookie for user: %s".formatted(userInfo.getLogin()));
          }

          String csrfCode = matcher.group(1);
          Log.L.debug(() -> "CSRF Code for " + userInfo.getLogin() + " is " + csrfCode);

          return csrfCode;
        }
      }
      // Reached for a non-200 success code or a page without the hidden field; the message carries
      // the status code.
      throw new MessageException("Failed to get csrf code: response = " + responseCode);
    }
  }

  public static void sendPostApache(String url, UserInfo userInfo, String csrf) throws Exception {
    try (CloseableHttpClient client = createCustomHttpClient()) {

      HttpPost httpPost = new HttpPost(url);
      List<NameValuePair> params = new ArrayList<>();

      params.add(new BasicNameValuePair("login", userInfo.getLogin()));
      params.add(new BasicNameValuePair("password", userInfo.getPassword()));
      params.add(new BasicNameValuePair("_csrf", csrf));

      httpPost.setEntity(new UrlEncodedFormEntity(params));
      // Sends the cookie stored by getCsrfCode for this login, so the post belongs to the same
      // session that issued the token.
      httpPost.setHeader("Cookie", cookieMap.get(userInfo.getLogin()));
      httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

      // Only parameter names are logged, values contain credentials
      Log.L.info("Sending request to %s with the following parameters: ", url,
          params.stream().map(NameValuePair::getName).collect(Collectors.joining(", ")));
      Log.L.debug("Http POST Headers: " + Arrays.toString(httpPost.getAllHeaders()));

      HttpResponse response = client.execute(httpPost);

      Log.L.debug(() -> {
        return "Result of authorization by credentials on portal: " + response.getStatusLine();
      });
      Log.L.debug(
          () -> ThrowingSupplier.wrapThrowable(() -> EntityUtils.toString(response.getEntity()))
              .doOnError(
                  throwable -> Log.L.error("Error while decoding response from portal authentication: "
                                                                         + throwable.getMessage()))
              .onErrorReturn(() -> ""));
      // A login answer without Set-Cookie is reported with the localized
      // authentication.portal.loggedon message. Otherwise the first Set-Cookie replaces the stored
      // cookie, and later calls use it.
      Header[] headers = response.getHeaders("Set-Cookie");
      Log.L.debug(() -> "Response headers: " + Arrays.toString(response.getAllHeaders()));

      if (headers.length == 0) {
        throw new MessageException(Msg.getMessage("authentication.portal.loggedon"));
      }
      cookieMap.put(userInfo.getLogin(), headers[0].getValue());
    }

  }

  public static String getUUIDCodeApache(String url, UserInfo userInfo) throws Exception {
    try (CloseableHttpClient client = createCustomHttpClient()) {

      HttpGet httpGet = new HttpGet(url);
      // Sends the cookie left by sendPostApache; the body is parsed as a JSON object.
      httpGet.setHeader("Cookie", cookieMap.get(userInfo.getLogin()));
      Log.L.debug(() -> "UUID Request Headers: " + Arrays.toString(httpGet.getAllHeaders()));

      HttpResponse response = client.execute(httpGet);
      String responseBody = new BasicResponseHandler().handleResponse(response);

      Log.L.debug(responseBody);

      JsonParser parser = new JsonParser();
      JsonObject json = parser.parse(responseBody).getAsJsonObject();

      Log.L.debug(() -> "Resulting JSON: " + json.toString());

      // A missing member gives null here. So result wins when present, otherwise the text of error
      // becomes the exception message, and a body with neither throws the fixed message below.
      JsonObject jsonResult = json.getAsJsonObject("result");
      JsonObject jsonError = json.getAsJsonObject("error");

      if (jsonResult != null) {
        String uuid = jsonResult.get("text").getAsString();

        return uuid;
      } else if (jsonError != null) {
        throw new MessageException(jsonError.get("text").getAsString());
      }

      throw new MessageException("No JSON response from /epadmin/getuuid.html");
    }
  }

}
