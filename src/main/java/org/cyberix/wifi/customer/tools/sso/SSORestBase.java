/*
 * Holds what every SSO REST client version shares: one HTTP client with configured timeouts, the
 * current token state and the abstract list of SSO operations. Construction builds the client and
 * then asks the subclass to get an access token, so a new instance starts with a token request
 * already made. Subclasses fill in the token fields and the requests; close releases the HTTP
 * client.
 */
package org.cyberix.wifi.customer.tools.sso;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.json.JSONObject;

public abstract class SSORestBase implements AutoCloseable {
    protected CloseableHttpClient httpClient;
    protected final SSOConfiguration ssoConfiguration = SSOConfiguration.getInstance();

    public static final int SALT_BYTE_SIZE = 20;
    /**
     * The bearer token and the expiry, refresh and start-time fields are shared by subclass
     * requests; acquireAccessToken is expected to fill them.
     */
    protected String accessToken;
    protected int accessExpires;
    protected String refreshToken;
    protected int refreshExpires;
    protected long startTime;

    /**
     * The HTTP client is set before acquireAccessToken runs, so that call, made while the subclass
     * is still being constructed, already has a client to use.
     */
    public SSORestBase() {
        this.httpClient = HttpClientBuilder.create()
                .setDefaultRequestConfig(createConfig())
                .build();
        acquireAccessToken();
    }

    private RequestConfig createConfig() {
        // configured timeout is in seconds
        int timeout = 1000 * ssoConfiguration.getRestServerTimeout();
        // The same value bounds connecting, waiting for a pooled connection and waiting for data;
        // a configured 30 gives 30000 ms for each.
        return RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
    }

    protected abstract Result<HttpResponseHolder, Throwable> acquireAccessToken();

    public abstract Result<HttpResponseHolder, Throwable> addUser(UserInfo user);

    public abstract Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID);

    public abstract Result<HttpResponseHolder, Throwable> getUserByName(String login);

    public abstract Result<HttpResponseHolder, Throwable> getUserByEmail(final String email);

    public abstract Result<HttpResponseHolder, Throwable> getToken(String authenticationCode);

    public abstract Result<HttpResponseHolder, Throwable> getUserInfo(String accessToken);

    public abstract Result<HttpResponseHolder, Throwable> delUser(String ssoUID);

    public abstract Result<HttpResponseHolder, Throwable> delUserParam(String ssoUID, String username);

    public abstract Result<HttpResponseHolder, Throwable> getUserByParam(String username);

    public abstract Result<String, Throwable> getAuthUri();

    public abstract Result<String, Throwable> getLogoutUri();

    public abstract Result<Set<String>, Throwable> getUserProfileLinks(JSONObject userProfile);

    public abstract Optional<String> getUserProfileName(JSONObject userProfile);

    /**
     * Close errors are only logged, so callers of close never get an IOException.
     */
    @Override
    public void close() {
        try {
            httpClient.close();
        } catch (IOException e) {
            Log.L.error("Failed to close httpClient: ", e);
        }
    }
}
