/*
 * Acts as a client for an SSO REST service through Apache HttpClient. It obtains a service access
 * token by password grant; creates, links, unlinks, deletes and looks up users; exchanges login
 * codes for tokens; and builds the browser login and logout URIs. Each admin operation pairs a
 * builder that returns the request wrapped in a Result with an executor. The executor sends the
 * request, wraps the response in an HttpResponseHolder and runs it through validateResponse. A
 * "401 Unauthorized" answer makes the executor fetch a fresh token and call itself again with one
 * fewer retry. Every bearer header reads the accessToken field that
 * handleAcquireAccessTokenResponse fills, so a token must be held before the admin calls succeed.
 * Failures come back as Result.Err values instead of thrown exceptions, except in throwError and
 * appendGetTokenError.
 */
package org.cyberix.wifi.customer.tools.sso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.xml.bind.DatatypeConverter;

import net.jradius.util.Hex;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.StringTools;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every endpoint is built from the protocol, address and port in ssoConfiguration plus a path for
 * each operation: the REST server for admin and token calls, the auth server for the browser URIs.
 */
@SuppressWarnings("WeakerAccess")
public class SSORestVersionOne extends SSORestBase {

    // SSO REST Service response fields
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String ERROR = "error";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
    /**
     * Sent as the Cache-Control header value on every request that sets one.
     */
    public static final String NO_CACHE = "no-cache";
    public static final String USER_ID = "user_id";
    /**
     * Compared with the exact reason phrase of a response; a 401 that carries any other phrase is
     * not treated as an expired token.
     */
    public static final String UNAUTHORIZED = "Unauthorized";

    /**
     * With the default of 2, a call that keeps getting "401 Unauthorized" runs at most three
     * requests and two token acquisitions: attempt at 2, retry at 1, retry at 0, then
     * authorizeAndRetry sees 0 and returns the error.
     */
    public static final Integer DEFAULT_AUTH_TOKEN_RETRY_COUNT = 2;

    /**
     * Expected response:
     * {@code
     * {
     *  "access_token": "eyJ0eX....",
     *  "expires_in": 300,
     *  "refresh_expires_in": 1800,
     *  "refresh_token": "eyJhbGciOi......",
     *  "token_type": "bearer"
     * }
     * }
     *
     * @return On error returns an exception, otherwise returns the HTTP response with the access token and token's lifetimes filled up.
     */
    @Override
    protected Result<HttpResponseHolder, Throwable> acquireAccessToken() {
        // A failure to build the request is passed back unchanged, and nothing is sent over the
        // network.
        Result<HttpEntityEnclosingRequestBase, Throwable> getAccessTokenRequest = getAccessTokenRequest();
        if (getAccessTokenRequest.isErr()) {
            return new Result.Err<>(getAccessTokenRequest.getErr());
        }
        // The response is closed when the try block exits, so the handler must take everything it
        // needs from it before returning.
        try (CloseableHttpResponse response = httpClient.execute(getAccessTokenRequest.unwrap())) {
            return handleAcquireAccessTokenResponse(response);
        } catch (IOException ex) {
            return new Result.Err<>(ex);
        }
    }

    /**
     * Handles response to {@link #getAccessTokenRequest()}
     * Set {@link #accessToken}, {@link #accessExpires}, {@link #refreshToken}, {@link #refreshExpires} fields.
     * @param response http response
     */
    protected Result<HttpResponseHolder, Throwable> handleAcquireAccessTokenResponse(CloseableHttpResponse response) {
        final HttpResponseHolder holder = HttpResponseHolder.create(response);
        // Any body that has an "error" key counts as a failed token request, whatever the HTTP
        // status.
        if (holder.getResponseBody().has(ERROR)) {
            return new Result.Err<>(getTokenError(holder));
        }

        // Overwrites the shared token state that getBearer reads for every later admin request. If
        // a lifetime is missing, org.json's getInt throws an unchecked JSONException, which
        // acquireAccessToken does not catch because it only catches IOException.
        accessToken = (String) holder.getResponseBody().get(ACCESS_TOKEN);
        accessExpires = holder.getResponseBody().getInt(EXPIRES_IN);
        refreshToken = (String) holder.getResponseBody().get(REFRESH_TOKEN);
        refreshExpires = holder.getResponseBody().getInt(REFRESH_EXPIRES_IN);
        return new Result.Ok<>(holder);
    }

    /**
     * Get {@link #accessToken} to access the SSO REST service.
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAccessTokenRequest() {

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetTokenPath());

        // Captures a failing build() as an Err result, which is returned straight away.
        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);

        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }

        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpPost post = new HttpPost(uri.unwrap());
        post.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
        post.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        Map<String, String> params = new HashMap<>();
        // Uses the password grant with the service account credentials from the configuration, not
        // the end user's.
        params.put("grant_type", "password");
        params.put("username", ssoConfiguration.getUsername());
        params.put("password", ssoConfiguration.getPassword());
        params.put("client_id", ssoConfiguration.getClientId());
        params.put("client_secret", ssoConfiguration.getClientSecret());
        // Logs only the parameter names, so the password and client secret stay out of the log.
        Log.L.debug(() -> "Request params: " + params.keySet());
        // The pairs follow HashMap iteration order, so the order of the fields in the form body is
        // not fixed.
        List<BasicNameValuePair> nvPairs = params.entrySet().stream()
                .map(entry -> new BasicNameValuePair(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
        post.setEntity(new UrlEncodedFormEntity(nvPairs, StandardCharsets.UTF_8));
        return new Result.Ok<>(post);
    }

    @Override
    public Result<HttpResponseHolder, Throwable> addUser(UserInfo user) {
        // Starts with the default retry budget for an expired service token.
        return addUser(user, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    public Result<HttpResponseHolder, Throwable> addUser(UserInfo user, int retryCount) {
        Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserRequest = getAddUserRequest(user);
        if (getAddUserRequest.isErr()) {
            return new Result.Err<>(getAddUserRequest.getErr());
        }
        try (CloseableHttpResponse response = httpClient.execute(getAddUserRequest.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            // The retry callback calls this method again with one fewer retry, so the recursion
            // ends once authorizeAndRetry sees zero.
            int newRetryCount = retryCount - 1;
            return validateResponse(holder, () -> addUser(user, newRetryCount), retryCount);
        } catch (IOException ex) {
            return new Result.Err<>(ex);
        }
    }

    /**
     * Create new user.
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserRequest(UserInfo user) {

        // A new random salt is made for every created user and sent to the server with the hash.
        final SecureRandom random = new SecureRandom();
        byte[] generatedSalt = new byte[20];
        random.nextBytes(generatedSalt);
        // 20 random bytes become a 28-character Base64 string, and that text, not the raw bytes,
        // is what gets hashed and stored.
        String salt = DatatypeConverter.printBase64Binary(generatedSalt);

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getAddUserPath());

        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);

        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }

        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpEntityEnclosingRequestBase http = new HttpPost(uri.unwrap());
        http.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
        http.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        http.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

        // This check runs after the URI is built but before the bearer header is added. The Err
        // goes back through addUser directly, not through validateResponse, so no token is fetched
        // on this path; acquireAccessToken must already have succeeded.
        if (StringTools.isEmpty(accessToken)) {
            return new Result.Err<>(new CyberixException(0, "Access Token is not initialized"));
        }

        http.addHeader(HttpHeaders.AUTHORIZATION, getBearer());
        // SHA-1 runs over the password string joined with the Base64 salt text and gives 20 bytes,
        // which become 40 hex characters.
        byte[] passAndSalt = DigestUtils.sha1(user.getPassword() + salt);
        String hash = Hex.byteArrayToHexString(passAndSalt);

        JSONObject params = new JSONObject();
        // The login is lowercased before it is sent, so logins that differ only in case map to the
        // same SSO username.
        params.put("username", user.getLogin().toLowerCase());
        params.put("enabled", true);
        if (!StringTools.isEmpty(user.getEmail())) {
            params.put("email", user.getEmail());
        }

        // Despite its name, this is a JSON object that holds the user's attributes: hash, hash
        // type, salt and the optional phone and description.
        JSONObject array = new JSONObject();
        array.put("hash", hash);
        array.put("hash_type", "sha1");
        array.put("salt", salt);
        if (!StringTools.isEmpty(user.getPhone())) {
            array.put("phone", user.getPhone());
        }
        if (!StringTools.isEmpty(user.getDescription())) {
            array.put("description", user.getDescription());
        }
        params.put("attributes", array);
        String entity = params.toString();

        // Only the username is logged; the body holds the hash and salt.
        Log.L.debug(() -> "Request params for user: " + params.optString("username"));
        http.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        return new Result.Ok<>(http);
    }

    /**
     * Executor for linking a login to an SSO user. It uses the same validate-and-retry cycle as
     * addUser.
     */
    public Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID, int retryCount) {
        Result<HttpEntityEnclosingRequestBase, Throwable> httpPut = getAddUserParamRequest(login, ssoUID);
        if (httpPut.isErr()) {
            return new Result.Err<>(httpPut.getErr());
        }
        try (CloseableHttpResponse response = httpClient.execute(httpPut.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            int newRetryCount = retryCount - 1;
            return validateResponse(holder, () -> addUserParam(login, ssoUID, newRetryCount), retryCount);
        } catch (IOException ex) {
            return new Result.Err<>(ex);
        }
    }

    @Override
    public Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID) {
        return addUserParam(login, ssoUID, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    /**
     * Links the login to the given SSO user.
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserParamRequest(String login, String ssoUID) {

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getAddUserParamPath(ssoUID));

        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);

        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }

        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpPut httpPut = new HttpPut(uri.unwrap());
        httpPut.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
        httpPut.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        httpPut.addHeader(HttpHeaders.AUTHORIZATION, getBearer());
        httpPut.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

        JSONObject params = new JSONObject();
        params.put("client_id", ssoConfiguration.getClientId());
        // The body pairs the configured client id with the local login as the link id;
        // createDelUserParamRequest sends the same shape to its own path.
        params.put("link_id", login);
        Log.L.debug(() -> "Request params: " + params);
        String entity = params.toString();
        httpPut.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        return new Result.Ok<>(httpPut);
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserByName(String login) {
        return getUserByName(login, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserByEmail(String email) {
        // Sends no request and returns Ok with an empty holder, so callers cannot tell a missing
        // user from a found one through this method.
        return new Result.Ok<>(HttpResponseHolder.createEmpty());
    }

    /**
     * Fetching user by username from server
     * @return the server response or an error.
     */
    public Result<HttpResponseHolder, Throwable> getUserByName(String login, int retryCount) {
        Result<HttpRequestBase, Throwable> getUserByNameRequest = getUserByNameRequest(login);
        if (getUserByNameRequest.isErr()) {
            return new Result.Err<>(getUserByNameRequest.getErr());
        }
        // Unlike the other executors, this catches every Exception, so runtime failures while
        // building the holder or validating also become Err results.
        try (CloseableHttpResponse response = httpClient.execute((HttpUriRequest) getUserByNameRequest.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            int newRetryCount = retryCount - 1;
            // Uses validateGetUserByName, which counts a 404 as success so that an absent user is
            // not reported as an error.
            return validateGetUserByName(holder, () -> getUserByName(login, newRetryCount), retryCount);
        } catch (Exception ex) {
            return new Result.Err<>(ex);
        }
    }

    /**
     * Exchanges the authorization code for a token at the SSO server.
     *
     * @param authenticationCode - authorization code received from the SSO auth server
     *
     * @return the server response or an error
     */
    @Override
    public Result<HttpResponseHolder, Throwable> getToken(String authenticationCode) {
        // No status check and no retry: any response, including an error status, comes back as Ok
        // for the caller to inspect.
        Result<HttpRequestBase, Throwable> localHttpPost = createGetTokenRequest(authenticationCode);
        if (localHttpPost.isOk()) {
            try (CloseableHttpResponse localCloseableHttpResponse = httpClient.execute((HttpUriRequest) localHttpPost.unwrap())) {
                HttpResponseHolder responseHolder = HttpResponseHolder.create(localCloseableHttpResponse);
                return new Result.Ok<>(responseHolder);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(localHttpPost.getErr());
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserInfo(String accessToken) {
        // The caller supplies the token here, so the user's own token is used, not the service
        // token held in accessToken. An unauthorized answer is returned as Ok and does not trigger
        // a retry.
        Result<HttpRequestBase, Throwable> getRequest = getUserInfoRequest(accessToken);
        if (getRequest.isOk()) {
            try (CloseableHttpResponse http = httpClient.execute((HttpUriRequest) getRequest.unwrap())) {
                HttpResponseHolder httpResponseHolder = HttpResponseHolder.create(http);
                Log.L.debug(() -> "getUserInfo(): " + httpResponseHolder.getResponseBody());
                return new Result.Ok<>(httpResponseHolder);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(getRequest.getErr());
    }

    @Override
    public Result<HttpResponseHolder, Throwable> delUser(String ssoUID) {
        return delUser(ssoUID, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    /**
     * Deleting the user
     * @return the server response or an error.
     */
    public Result<HttpResponseHolder, Throwable> delUser(String ssoUID, int retryCount) {
        Result<HttpRequestBase, Throwable> delUserRequest = createDelUserRequest(ssoUID);
        if (delUserRequest.isOk()) {
            // Same cycle as addUser: send, wrap, then validate, refreshing the service token and
            // retrying on "401 Unauthorized".
            try (CloseableHttpResponse delUserResponse = httpClient.execute((HttpUriRequest) delUserRequest.unwrap())) {
                HttpResponseHolder httpResponseHolder = HttpResponseHolder.create(delUserResponse);
                Log.L.debug(() -> "delUser(): " + httpResponseHolder.getResponseBody());
                int newRetryCount = retryCount - 1;
                return validateResponse(httpResponseHolder, () -> delUser(ssoUID, newRetryCount), retryCount);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(delUserRequest.getErr());
    }

    /**
     * Deleting the user by SSO ID
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase, Throwable> createDelUserRequest(String ssoUID) {
        try {
            Log.L.debug(() -> "Creating delUser request for the following user ID: " + ssoUID);

            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getDelUserPath(ssoUID));
            URI uri = uriToken.build();

            Log.L.debug(() -> "delUser Request: " + uri.toString());

            HttpDelete httpDelete = new HttpDelete(uri);
            httpDelete.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
            httpDelete.setHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
            httpDelete.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
            // Passes the shared service token explicitly, which gives the same header that
            // getBearer() would build.
            httpDelete.setHeader(HttpHeaders.AUTHORIZATION, getBearer(accessToken));
            return new Result.Ok<>(httpDelete);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public Result<HttpResponseHolder, Throwable> delUserParam(String id, String username) {
        return delUserParam(id, username, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    public Result<HttpResponseHolder, Throwable> delUserParam(String id, String username, int retryCount) {
        // Unlinking uses the validate-and-retry cycle with the retry count passed in.
        Result<HttpRequestBase, Throwable> delUserParamRequest = createDelUserParamRequest(id, username);
        if (delUserParamRequest.isOk()) {
            try (CloseableHttpResponse delUserParamResponse = httpClient.execute((HttpUriRequest) delUserParamRequest.unwrap())) {

                HttpResponseHolder response = HttpResponseHolder.create(delUserParamResponse);
                Log.L.debug(() -> "delUserParam(): " + response.getResponseBody());
                int newRetryCount = retryCount - 1;
                return validateResponse(response, () -> delUserParam(id, username, newRetryCount), retryCount);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(delUserParamRequest.getErr());
    }

    /**
     * Unlinking the username from the SSO user
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase, Throwable> createDelUserParamRequest(String id, String username) {
        try {
            Log.L.debug(() -> "Creating delUserParam request for the following user id: " + id + ", username: " + username);

            URIBuilder uriToken = new URIBuilder();
            // The SSO user id picks the path, and the body below names which link to remove.
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getDelUserParamPath(id));

            URI uri = uriToken.build();
            Log.L.info(() -> "Request URI: " + uri.toString());

            final HttpPut httpPut = new HttpPut(uriToken.build());
            httpPut.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
            httpPut.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
            httpPut.addHeader(HttpHeaders.AUTHORIZATION, getBearer());
            httpPut.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

            JSONObject params = new JSONObject();
            params.put("client_id", ssoConfiguration.getClientId());
            // Same client_id and link_id body as the linking request, here carrying the username
            // being unlinked.
            params.put("link_id", username);
            Log.L.debug(() -> "Request params: " + params);

            String entity = params.toString();

            httpPut.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

            return new Result.Ok<>(httpPut);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserByParam(String username) {
        return getUserByParam(username, DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    /**
     * Looks up the SSO user that holds the given link and retries on an expired service token like
     * the other admin calls.
     */
    public Result<HttpResponseHolder, Throwable> getUserByParam(String username, int retryCount) {
        Result<HttpRequestBase, Throwable> request = createGetUserByParamRequest(username);
        if (request.isOk()) {
            try (CloseableHttpResponse response = httpClient.execute((HttpUriRequest) request.unwrap())) {
                HttpResponseHolder responseHolder = HttpResponseHolder.create(response);
                Log.L.debug(() -> "getUserByParam(): " + responseHolder.getResponseBody());
                int newRetryCount = retryCount - 1;
                return validateResponse(responseHolder, () -> getUserByParam(username, newRetryCount), retryCount);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(request.getErr());
    }

    /**
     * Fetching user by the linked username
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase, Throwable> createGetUserByParamRequest(String username) {
        try {
            Log.L.debug(() -> "Creating getUserByParam request for the following username: " + username);

            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetUserByParamPath(username));

            URI uri = uriToken.build();
            Log.L.info(() -> "Request URI: " + uri.toString());

            HttpGet httpGet = new HttpGet(uri);

            httpGet.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
            httpGet.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
            httpGet.addHeader(HttpHeaders.AUTHORIZATION, getBearer());
            httpGet.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

            return new Result.Ok<>(httpGet);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Checks in a fixed order. First an expired-token 401 leads to a retry; then a body with
     * errorMessage becomes an Err; anything else is Ok. A non-2xx status without errorMessage is
     * therefore Ok.
     */
    private Result<HttpResponseHolder, Throwable> validateResponse(HttpResponseHolder response,
                                                                   Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
                                                                   int retryCount) {
        if (isUnauthorized(response.getStatusLine())) {
            return authorizeAndRetry(response, authorizationCallback, retryCount);
        } else if (response.getResponseBody().has(ERROR_MESSAGE)) {
            return new Result.Err<>(getError(response));
        }
        return new Result.Ok<>(response);
    }

    /**
     * Same order as validateResponse, with a 404 accepted as Ok before the errorMessage check, so
     * a 404 body that has errorMessage is still a success.
     */
    protected Result<HttpResponseHolder, Throwable> validateGetUserByName(HttpResponseHolder response,
                                                                          Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
                                                                          int retryCount) {
        if (isUnauthorized(response.getStatusLine())) {
            return authorizeAndRetry(response, authorizationCallback, retryCount);
        } else if (response.getStatusLine().getStatusCode() == 404) { // Not found is ok for GUBN method
            return new Result.Ok<>(response);
        } else if (response.getResponseBody().has(ERROR_MESSAGE)) {
            return new Result.Err<>(getError(response));
        }
        return new Result.Ok<>(response);
    }

    private Result<HttpResponseHolder, Throwable> authorizeAndRetry(HttpResponseHolder response,
                                                                    Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
                                                                    int retryCount) {
        // Example: a call at retryCount 1 that gets a 401 fetches a token and runs the callback at
        // 0; if that also gets a 401, this branch is skipped and the error is returned.
        if (retryCount > 0) {
            Result<HttpResponseHolder, Throwable> token = acquireAccessToken();
            if (token.isOk()) {
                // The callback re-sends the original request, and its fresh bearer header now
                // carries the new token.
                return authorizationCallback.get();
            }
            // Returns the failure to get a token instead of the original 401 response.
            return token;
        }
        // The retries are used up, so the final 401 becomes the error. Without an errorMessage in
        // the body the text is just the status, for example "(401:Unauthorized) ".
        return new Result.Err<>(getError(response));
    }

    /**
     * Generates uri to SSO auth server.
     *
     * @return URI to SSO auth server.
     */
    @Override
    public Result<String, Throwable> getAuthUri() {

        // A new random state value is made for every call and is kept only in the returned URI.
        UUID stateId = UUID.randomUUID();

        URIBuilder authRequestUri = new URIBuilder();
        // Query parameters ask the auth server for an authorization code that it sends back to the
        // configured redirect URI; build() percent-encodes their values.
        authRequestUri.setScheme(ssoConfiguration.getAuthServerProtocol())
                .setHost(ssoConfiguration.getAuthServerAddress())
                .setPort(ssoConfiguration.getAuthServerPort())
                .setPath(ssoConfiguration.getAuthServerPath())
                .addParameter("redirect_uri", ssoConfiguration.getSsoRedirectUri())
                .addParameter("client_id", ssoConfiguration.getClientId())
                .addParameter("state", stateId.toString())
                .addParameter("response_type", "code")
                .addParameter("scope", "opened");
        try {
            String uri = authRequestUri.build().toString();
            return new Result.Ok<>(uri);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public Result<String, Throwable> getLogoutUri() {
        URIBuilder uriLogout = new URIBuilder();
        // Only the redirect URI is passed, telling the auth server where to send the browser after
        // logout.
        uriLogout.setScheme(ssoConfiguration.getAuthServerProtocol())
                .setHost(ssoConfiguration.getAuthServerAddress())
                .setPort(ssoConfiguration.getAuthServerPort())
                .setPath(ssoConfiguration.getAuthLogoutPath())
                .addParameter("redirect_uri", ssoConfiguration.getSsoRedirectUri());
        try {
            String uri = uriLogout.build().toString();
            return new Result.Ok<>(uri);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public Result<Set<String>, Throwable> getUserProfileLinks(JSONObject profile) {
        // A profile without an attributes object is an error, while one without a link array is an
        // empty result.
        JSONObject attributes = profile.optJSONObject("attributes");
        if (attributes != null) {
            // The attribute name depends on the client id: for a client id of "wifi" it reads
            // "id_app_wifi".
            JSONArray linksArray = attributes.optJSONArray("id_app_" + ssoConfiguration.getClientId());
            if (linksArray != null) {
                // Each element is turned into text, and the Set merges duplicate links into one.
                Set<String> links = StreamSupport.stream(linksArray.spliterator(), false)
                        .map(Object::toString)
                        .collect(Collectors.toSet());
                return new Result.Ok<>(links);
            }
            return new Result.Ok<>(Collections.emptySet());
        }
        return new Result.Err<>(new CyberixException(0, "No attributes in profile"));
    }

    @Override
    public Optional<String> getUserProfileName(JSONObject profile) {
        // The null default makes a missing username an empty Optional instead of an empty string.
        return Optional.ofNullable(profile.optString("username", null));
    }

    /**
     * Preparing the request to receive user information
     * @param accessToken Token
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase, Throwable> getUserInfoRequest(String accessToken) {
        try {
            Log.L.info(() -> "SSO response success;");

            URIBuilder uriUserInfo = new URIBuilder();
            uriUserInfo.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetUserInfoPath());
            URI uri = uriUserInfo.build();
            Log.L.debug(() -> "URI User Info: " + uri.toString());

            HttpGet httpGet = new HttpGet(uri);
            httpGet.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
            httpGet.setHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
            // Authorizes with the token passed in, not with the shared service token.
            httpGet.setHeader(HttpHeaders.AUTHORIZATION, getBearer(accessToken));
            return new Result.Ok<>(httpGet);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Builds the header from the token passed in; getBearer() without arguments uses the shared
     * field instead.
     */
    private String getBearer(String accessToken) {
        return "Bearer " + accessToken;
    }

    /**
     * Exchanges the authorization code for a token.
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase , Throwable> createGetTokenRequest(String authenticationCode) {
        try {
            Log.L.debug(() -> "Got auth code");

            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetTokenPath());
            URI uri = uriToken.build();
            Log.L.debug(() -> "uriToken: " + uri.toString());

            HttpPost httpPost = new HttpPost(uri);
            httpPost.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

            StringBuilder requestBody = new StringBuilder();
            // The form body is built by hand, and only the authorization code goes through
            // URLEncoder; the other values are appended as they are stored in the configuration.
            requestBody
                    .append("grant_type=authorization_code")
                    .append("&code=").append(authenticationCode == null ? null : URLEncoder.encode(authenticationCode, "UTF-8"))
                    .append("&client_id=").append(ssoConfiguration.getClientId())
                    .append("&redirect_uri=").append(ssoConfiguration.getSsoRedirectUri())
                    .append("&client_secret=").append(ssoConfiguration.getClientSecret());
            StringEntity entity = new StringEntity(requestBody.toString());
            httpPost.setEntity(entity);

            return new Result.Ok<>(httpPost);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Fetching user by username from server
     * @return HTTP request that is ready to be sent to the SSO REST service.
     */
    protected Result<HttpRequestBase, Throwable> getUserByNameRequest(String login) {

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetUserByNamePath())
                .addParameter("username", login);

        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);

        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }

        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpGet get = new HttpGet(uri.unwrap());

        get.addHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE);
        get.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        // No Accept header is set here, unlike the other admin requests.
        get.addHeader(HttpHeaders.AUTHORIZATION, getBearer());

        return new Result.Ok<>(get);
    }

    /**
     * Reads the shared token when each request is built, so requests built after a refresh carry
     * the new token.
     */
    protected String getBearer() {
        return "Bearer " + accessToken;
    }

    protected boolean isUnauthorized(StatusLine line) {
        // Both conditions must hold: status 401 and the exact reason phrase "Unauthorized".
        return (line.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) &&
                UNAUTHORIZED.equals(line.getReasonPhrase());
    }

    /**
     * Throws the token error described by the supplied response
     *
     * @param line the http request status line
     * @param json the http request JSONObject
     *
     * @throws CyberixException
     */
    protected void appendGetTokenError(StatusLine line, JSONObject json) throws CyberixException{
        // Example: a 400 "Bad Request" with error "invalid_grant" and error_description "bad
        // credentials" gives "(400:Bad Request) invalid_grant : bad credentials". The builder
        // already holds the status prefix, so the " : " separator is always appended.
        StringBuilder sb = new StringBuilder ("(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ");
        if (json.has(ERROR))
            sb.append(json.getString(ERROR));
        if (sb.length() > 0)
            sb.append(" : ");
        if (json.has(ERROR_DESCRIPTION))
            sb.append(json.getString(ERROR_DESCRIPTION));
        throw new CyberixException(0, sb.toString());
    }

    /**
     * Builds the same message as appendGetTokenError but returns the exception instead of throwing
     * it, so handleAcquireAccessTokenResponse can wrap it in an Err.
     */
    protected CyberixException getTokenError(HttpResponseHolder holder) {
        StatusLine line = holder.getStatusLine();
        JSONObject json = holder.getResponseBody();
        StringBuilder sb = new StringBuilder("(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ");
        if (json.has(ERROR)) {
            sb.append(json.getString(ERROR));
        }
        if (sb.length() > 0) {
            sb.append(" : ");
        }
        if (json.has(ERROR_DESCRIPTION)) {
            sb.append(json.getString(ERROR_DESCRIPTION));
        }
        return new CyberixException(0, sb.toString());
    }

    /**
     * Throws error from the supplied JSONObject
     *
     * @param line the http request status line
     * @param json  the http request JSONObject
     *
     * @throws CyberixException
     */
    protected void throwError (StatusLine line, JSONObject json) throws CyberixException {
        String httpStatus = "(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ";
        // The message is read with getString, so a body without errorMessage ends here with a
        // JSONException.
        String errorMessage = json.getString(ERROR_MESSAGE);

        // The server may nest the message one level down, as in
        // {"errorMessage":{"errorMessage":"text"}}, and the inner text is then preferred.
        JSONObject jsonError = json.optJSONObject(ERROR_MESSAGE);
        if (jsonError != null && jsonError.has(ERROR_MESSAGE)) {
            errorMessage = jsonError.getString(ERROR_MESSAGE);
        }
        throw new CyberixException(0, httpStatus + errorMessage);
    }

    /**
     * Returns CyberixException with the error message previously written to response body
     * @param holder server response holder
     */
    protected Exception getError(HttpResponseHolder holder) {
        String httpStatus = "(" + holder.getStatusLine().getStatusCode() + ":" + holder.getStatusLine().getReasonPhrase() + ") ";
        // optString gives an empty string when the key is absent, so the status prefix alone can
        // still form a message.
        String errorMessage = holder.getResponseBody().optString(ERROR_MESSAGE);

        JSONObject jsonError = holder.getResponseBody().optJSONObject(ERROR_MESSAGE);
        // For a nested object the inner text replaces the object's JSON text. For example, a 409
        // "Conflict" with an inner message "User exists" gives "(409:Conflict) User exists".
        if (jsonError != null && jsonError.has(ERROR_MESSAGE)) {
            errorMessage = jsonError.getString(ERROR_MESSAGE);
        }
        return new CyberixException(0, httpStatus + errorMessage);
    }

    /**
     * Reads data from HTTP response.
     *
     * @param response the response
     * @return the string representation of received data, e.g. "{}"
     */
    protected String readResponse(CloseableHttpResponse response) throws IOException {

        HttpEntity entity = null;

        // The finally block consumes the entity even when reading it throws, so the connection is
        // released back to the manager either way.
        try {
            entity = response.getEntity();

            // A response without an entity reads as "{}", so callers can always parse the result
            // as a JSON object.
            String responseString = entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : "{}";

            Log.L.debug(() -> "responseData content: " + responseString +
                    "; code: " + response.getStatusLine().getStatusCode() +
                    "; reason: " + response.getStatusLine().getReasonPhrase());

            return responseString;
        } finally {
            // Ensure the connection gets released to the manager
            EntityUtils.consume(entity);
        }
    }

}
