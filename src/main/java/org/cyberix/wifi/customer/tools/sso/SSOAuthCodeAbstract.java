/*
 * Base for SSO clients that use an authorization-code flow over Apache HttpClient. The constructor
 * builds one client whose timeouts come from the SSO configuration, then calls the subclass's
 * acquireAccessToken. getToken builds a form-encoded POST through createGetTokenRequest, executes
 * it and wraps the response, or any failure, in a Result. getInstance picks the concrete subclass
 * from the configured provider vendor and server version, and close releases the HTTP client.
 */
package org.cyberix.wifi.customer.tools.sso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerSsoServlet;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.metrics.sso.SsoMetrics;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.rtk.SSOVersionOne;
import org.cyberix.wifi.customer.tools.sso.rtk.SSOVersionTwo;
import org.json.JSONObject;

public abstract class SSOAuthCodeAbstract implements ISSOAuthCode, AutoCloseable {

  /**
   * One client serves every request of this instance and is released only by close.
   */
  protected CloseableHttpClient httpClient;

  /**
   * Field initializers of this class run before the constructor body, so createConfig can already
   * read this configuration.
   */
  protected final SSOConfiguration ssoConfiguration = SSOConfiguration.getInstance();

  public static final int SALT_BYTE_SIZE = 20;

  /** Token for REST-server access.*/
  protected String accessToken;

  protected int accessExpires;

  /** Token for updating access token*/
  protected String refreshToken;

  protected int refreshExpires;

  /**
   * Build the http client with {@link #createConfig} and acquire the initial access token.
  */
  public SSOAuthCodeAbstract() {
    httpClient = HttpClientBuilder
        .create()
        .setDefaultRequestConfig(createConfig())
        .build();

    // This runs inside the base constructor, before any subclass field initializer or constructor
    // body, so an implementation can rely only on state set up here.
    acquireAccessToken();
  }

  protected long startTime;

  @Override
  public Result<HttpResponseHolder, Throwable> getToken(String authenticationCode) {
    Result<HttpRequestBase, Throwable> httpPost = createGetTokenRequest(authenticationCode);
    // When building the request fails, no HTTP call is made and that error is returned as is.
    if (httpPost.isOk()) {
      // Try-with-resources closes the response when the block exits, so the holder is built while
      // it is still open; an IOException in this block becomes an Err.
      try (CloseableHttpResponse response = httpClient.execute(httpPost.unwrap())) {
        HttpResponseHolder responseHolder = HttpResponseHolder.create(response);
        return new Result.Ok<>(responseHolder);
      } catch (IOException e) {
        return new Result.Err<>(e);
      }
    }
    return new Result.Err<>(httpPost.getErr());
  }

  /**
   * Try to get initial authorization token.
   * @return if succeed return HttpResponseHolder
   */
  public abstract Result<HttpResponseHolder, Throwable> acquireAccessToken();

  public abstract Result<String, Throwable> getAuthUri();

  /**
   * Create uri to logout.
   * @return URI
   */
  public Result<String, Throwable> getLogoutUri() {
    // Logout uses the auth-server settings, unlike the token request, which goes to the REST
    // server; URIBuilder encodes the redirect_uri parameter.
    URIBuilder uriLogout = new URIBuilder();
    uriLogout.setScheme(ssoConfiguration.getAuthServerProtocol())
        .setHost(ssoConfiguration.getAuthServerAddress())
        .setPort(ssoConfiguration.getAuthServerPort())
        .setPath(ssoConfiguration.getAuthLogoutPath())
        .addParameter("redirect_uri", ssoConfiguration.getSsoRedirectUri());
    try {
      String uri = uriLogout.build()
          .toString();

      return new Result.Ok<>(uri);
    }
    catch (URISyntaxException e) {
      return new Result.Err<>(e);
    }
  }

  public abstract String unwrapToken(JSONObject json);

  /**
   * Return map with user-related info.
   * @param payload json object containing user-related info.
   * @return map
   */
  public abstract Map<String, Object> unwrapUserInfo(JSONObject payload);

  private RequestConfig createConfig() {
    // The configured timeout is in seconds and HttpClient expects milliseconds, so 30 becomes
    // 30000 ms for connect, pool lease and socket reads alike.
    int timeout = 1000 * ssoConfiguration.getRestServerTimeout();
    return RequestConfig.custom()
        .setConnectTimeout(timeout)
        .setConnectionRequestTimeout(timeout)
        .setSocketTimeout(timeout)
        .build();
  }

  public static SSOAuthCodeAbstract getInstance() throws ServletException {
    // Vendor names match case-insensitively; for RTK, only the exact version string "2.0" selects
    // SSOVersionTwo and any other version selects SSOVersionOne.
    if (SSOProviderTypes.RTK.getName().equalsIgnoreCase(WiFiCustomerSsoServlet.SSO_CONFIGURATION.getProviderVendor())) {
      return WiFiCustomerSsoServlet.SSO_CONFIGURATION.getServerVersion().equals("2.0") ? new SSOVersionTwo() : new SSOVersionOne();
    }
    if (SSOProviderTypes.KEYCLOAK.getName().equalsIgnoreCase(WiFiCustomerSsoServlet.SSO_CONFIGURATION.getProviderVendor())) {
      return new SSOKeycloak();
    }
    // An unrecognised vendor stops initialization, and the message names the vendor setting key.
    throw new ServletException(Msg.getMessage("view.client.sso.initialize.error", Setting.SSO_REST_PROVIDER_VENDOR.getKey()));

  }


  /**
   * Create request for auth-server to get token.
   * @param authenticationCode code to get token
   */
  protected Result<HttpRequestBase, Throwable> createGetTokenRequest(String authenticationCode) {
      try {
        // Only the arrival of a code is logged, never its value.
        Log.L.debug(() -> "Got auth code");

        URIBuilder uriToken = new URIBuilder();
        uriToken
            .setScheme(ssoConfiguration.getRestServerProtocol())
            .setHost(ssoConfiguration.getRestServerAddress())
            .setPort(ssoConfiguration.getRestServerPort())
            .setPath(ssoConfiguration.getGetTokenPath());

        URI uri = uriToken.build();
        Log.L.debug(() -> "uriToken: " + uri.toString());

        HttpPost httpPost = new HttpPost(uri);
        // The body is form-encoded by hand, so each value is URL-encoded as UTF-8; a code "a&b" is
        // sent as "a%26b" and cannot split into an extra field.
        httpPost.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        StringBuilder requestBody = new StringBuilder();
        requestBody
            .append("grant_type=authorization_code")
            .append("&code=").append(URLEncoder.encode(authenticationCode, StandardCharsets.UTF_8))
            .append("&client_id=").append(URLEncoder.encode(ssoConfiguration.getClientId(), StandardCharsets.UTF_8))
            .append("&redirect_uri=").append(URLEncoder.encode(ssoConfiguration.getSsoRedirectUri(), StandardCharsets.UTF_8))
            .append("&client_secret=").append(URLEncoder.encode(ssoConfiguration.getClientSecret(), StandardCharsets.UTF_8));
        // This StringEntity constructor declares UnsupportedEncodingException, which is why that
        // exception is caught here.
        StringEntity entity = new StringEntity(requestBody.toString());
        httpPost.setEntity(entity);
        return new Result.Ok<>(httpPost);
      }
      catch (URISyntaxException | UnsupportedEncodingException e) {
        return new Result.Err<>(e);
      }
  }

  protected String getBearer() {
    return "Bearer " + accessToken;
  }

  protected String getBearer(String accessToken) {
    return "Bearer " + accessToken;
  }

  /**
   * The token counts as expired 60 seconds before expiresAt, so with expiresAt at 12:00:00 this
   * returns true from just after 11:59:00; expiresAt must be non-null by then.
   */
  public boolean isAccessTokenExpired() {
    return CLOCK.instant().isAfter(expiresAt.minus(SEC_GAP_BEFORE_EXPIRED));
  }

  protected static final Clock CLOCK = Clock.systemUTC();
  protected static final Duration SEC_GAP_BEFORE_EXPIRED = Duration.ofSeconds(60);
  protected Instant expiresAt;

  @Override
  public void close() {
    try {
      // Close failures are logged rather than thrown, so close declares no checked exception.
      httpClient.close();
    } catch(IOException e) {
      Log.L.error("Failed to close httpClient: ", e);
    }
  }

  /**
   * Metrics stay null until setSsoMetrics is called after construction.
   */
  protected SsoMetrics ssoMetrics;

  public void setSsoMetrics(SsoMetrics ssoMetrics) {
    this.ssoMetrics = ssoMetrics;
  }

  public SsoMetrics getSsoMetrics() {
    return ssoMetrics;
  }
}
