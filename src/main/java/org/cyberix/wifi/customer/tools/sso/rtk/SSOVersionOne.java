/*
 * Talks to an SSO server's REST and authorization endpoints. It obtains an admin access token with
 * a password grant, creates and deletes users, attaches or removes per-client link attributes,
 * looks users up, and parses profile and user-info bodies. Each remote operation follows one path:
 * a builder returns a Result holding the request or a URI error, the request runs on the inherited
 * httpClient, the response is wrapped in an HttpResponseHolder, and validateResponse or
 * validateGetUserByName decides the outcome. On a 401, acquireAccessToken overwrites the shared
 * token fields, and the whole operation is rebuilt and rerun with one fewer retry.
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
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

import net.jradius.util.Hex;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.WiFiCustomerSsoServlet;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOAttributes;
import org.cyberix.wifi.customer.tools.sso.SSOCons;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version one realization
 */
public class SSOVersionOne extends SSORTKAbstract {

    /**
     * Exchanges the configured credentials for a token. A failed request build returns its error
     * untouched, and only IOException from execution becomes an Err, so exceptions raised while
     * reading the body leave this method.
     */
    @Override
    public Result<HttpResponseHolder, Throwable> acquireAccessToken() {
        Result<HttpEntityEnclosingRequestBase, Throwable> post = getAccessTokenRequest();
        if (post.isErr()) {
            return new Result.Err<>(post.getErr());
        }

        // try-with-resources closes the response once handleAcquireAccessTokenResponse returns, so
        // the holder must already carry everything needed afterwards.
        try (CloseableHttpResponse response = httpClient.execute(post.unwrap())) {
            return handleAcquireAccessTokenResponse(response);
        } catch (IOException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Success is judged only by the absence of an "error" key, not by the status code. On success
     * the four token fields are overwritten, which lets operations retried through
     * authorizeAndRetry pick up the new token. getInt throws JSONException when a lifetime is
     * missing or not numeric, and the casts throw ClassCastException for non-string tokens.
     * Neither is wrapped here, and fields assigned before the failure keep their new values.
     */
    protected Result<HttpResponseHolder, Throwable> handleAcquireAccessTokenResponse(CloseableHttpResponse response) {
        final HttpResponseHolder holder = HttpResponseHolder.create(response);
        if (holder.getResponseBody().has("error")) {
            return new Result.Err<>(getTokenError(holder));
        }

        this.accessToken = (String) holder.getResponseBody().get("access_token");
        this.accessExpires = holder.getResponseBody().getInt("expires_in");
        this.refreshToken = (String) holder.getResponseBody().get("refresh_token");
        this.refreshExpires = holder.getResponseBody().getInt("refresh_expires_in");
        return new Result.Ok<>(holder);
    }

    /**
     * Builds a form-encoded POST to the token path carrying a password grant with the configured
     * user and client credentials.
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAccessTokenRequest() {

        URIBuilder uriToken = new URIBuilder();

        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetTokenPath());
        // wrapThrowable turns the URISyntaxException from build into an Err instead of throwing,
        // so a bad host or path in configuration reaches the caller as a Result.
        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpPost post = new HttpPost(uri.unwrap());
        post.addHeader("Cache-Control", "no-cache");
        post.addHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

        // Because this is a HashMap, the field order in the form body follows hash iteration
        // rather than insertion order.
        final Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", ssoConfiguration.getUsername());
        params.put("password", ssoConfiguration.getPassword());
        params.put("client_id", ssoConfiguration.getClientId());
        params.put("client_secret", ssoConfiguration.getClientSecret());
        // Only parameter names are logged: values contain credentials
        Log.L.debug(() -> "Request params: " + params.keySet());
        List<BasicNameValuePair> nvPairs = params.entrySet()
                .stream()
                .map(entry -> new BasicNameValuePair(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
        // Values are percent-encoded as UTF-8, so credentials containing '&' or '=' stay within
        // their own field.
        post.setEntity(new UrlEncodedFormEntity(nvPairs, StandardCharsets.UTF_8));

        return new Result.Ok<>(post);
    }

    /**
     * Delegates with the default retry budget; each 401 consumes one retry before the error is
     * returned.
     */
    @Override
    public Result<HttpResponseHolder, Throwable> addUser(UserInfo user) {
        return addUser(user, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    @Override
    public Result<HttpResponseHolder, Throwable> delUser(String ssoUID) {
        return delUser(ssoUID, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Each attempt rebuilds the request through getAddUserRequest, so a retry after a token
     * refresh sends a fresh salt, a fresh hash and a newly computed Authorization header. If the
     * token field is empty, the builder returns Err before anything is sent, and no token is
     * acquired here to recover.
     */
    @SuppressWarnings("ConstantConditions")
    public Result<HttpResponseHolder, Throwable> addUser(UserInfo user, final int retryCount) {
        final Result<HttpEntityEnclosingRequestBase, Throwable> http = getAddUserRequest(user);
        if (http.isErr()) {
            return new Result.Err<>(http.getErr());
        }

        try (CloseableHttpResponse response = httpClient.execute(http.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            // The supplier recurses with retryCount - 1, and validateResponse only calls it after
            // a successful token refresh. With a budget of 1 the sequence is: 401, new token,
            // second attempt with 0. A second 401 then becomes an error.
            return validateResponse(holder, () -> addUser(user, retryCount - 1), retryCount);
        } catch (IOException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Get "add new user" request.
     * The password is stored as a salted SHA-1 hash in the user attributes.
     * @param user - user for storing
     * @return request to SSO server
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserRequest(UserInfo user) {

        // A new 20-byte random salt is drawn per request and Base64-encoded to 28 characters: six
        // full 3-byte groups plus one partial group make 7 groups of 4, with one padding sign.
        final SecureRandom random = new SecureRandom();
        byte[] generatedSalt = new byte[20];
        random.nextBytes(generatedSalt);

        final String salt = Base64.getEncoder().encodeToString(generatedSalt);

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getAddUserPath());

        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpEntityEnclosingRequestBase http = new HttpPost(uri.unwrap());

        http.addHeader("Cache-Control", "no-cache");
        http.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        http.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        // The token check comes after the URI is built but before the Authorization header is
        // added. A client that has never called acquireAccessToken therefore gets an Err with code
        // 0 and makes no network call.
        if (StringTools.isEmpty(accessToken)) {
            return new Result.Err<>(new CyberixException(0, "Access Token is not initialized"));
        }

        http.addHeader("Authorization", getBearer());

        // The hash covers the password string followed by the Base64 text of the salt, not the raw
        // salt bytes. DigestUtils encodes the string as UTF-8, and the 20-byte digest becomes 40
        // hex characters. Anything verifying it has to append the same Base64 text after the
        // password.
        final byte[] passAndSalt = DigestUtils.sha1(user.getPassword() + salt);
        String hash = Hex.byteArrayToHexString(passAndSalt);

        final JSONObject params = new JSONObject();
        // The login is lower-cased with the default locale before sending, so "Alice" and "alice"
        // produce the same username. Email is included only when non-empty.
        params.put("username", user.getLogin().toLowerCase());
        params.put("enabled", true);
        if (!StringTools.isEmpty(user.getEmail())) {
            params.put("email", user.getEmail());
        }

        // array holds a JSON object, not a JSONArray. It becomes the "attributes" map with the
        // hash, its algorithm, the salt, and the optional phone and description.
        final JSONObject array = new JSONObject();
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
        // Only the top-level keys are logged, which keeps the hash and salt out of the log.
        Log.L.debug(() -> "Request params: " + params.keySet());
        http.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        return new Result.Ok<>(http);
    }

    /**
     * Same retry pattern as addUser(UserInfo, int): the PUT is rebuilt on each attempt, so the
     * Authorization header is computed again after a refresh.
     */
    public Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID, int retryCount) {
        final Result<HttpEntityEnclosingRequestBase, Throwable> httpPut = getAddUserParamRequest(login, ssoUID);
        if (httpPut.isErr()) {
            return new Result.Err<>(httpPut.getErr());
        }

        try (CloseableHttpResponse response = httpClient.execute(httpPut.unwrap())) {
            final HttpResponseHolder holder = HttpResponseHolder.create(response);
            return validateResponse(holder, () -> addUserParam(login, ssoUID, retryCount - 1), retryCount);
        } catch (IOException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Store user login as a link attribute in scope of the current client identifier
     * @param login - user login
     * @param ssoUID - user UID in SSO
     * @return execution result
     */
    @Override
    public Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID) {
        return addUserParam(login, ssoUID, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    /**
     * Get "add Link attribute" request
     * @param login - user login
     * @param ssoUID - user UID in SSO
     * @return request to SSO server
     */
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserParamRequest(String login, String ssoUID) {
        // The target path is derived from ssoUID by the configuration, and the body names the
        // client and the login to link. Unlike getAddUserRequest, there is no empty-token check.
        // An unauthorized answer is left to the retry logic in addUserParam.
        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getAddUserParamPath(ssoUID));
        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpPut httpPut = new HttpPut(uri.unwrap());
        httpPut.addHeader("Cache-Control", "no-cache");
        httpPut.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        httpPut.addHeader("Authorization", getBearer());
        httpPut.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        final JSONObject params = new JSONObject();
        params.put("client_id", ssoConfiguration.getClientId());
        params.put("link_id", login);
        // The whole body is logged here; it holds only the client id and login.
        Log.L.debug(() -> "Request params: " + params);
        String entity = params.toString();
        httpPut.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        return new Result.Ok<>(httpPut);
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserByName(String login) {
        return getUserByName(login, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    /**
     * Returns an Ok with an empty holder without contacting the server, so every email lookup
     * succeeds with no user data.
     */
    @Override
    public Result<HttpResponseHolder, Throwable> getUserByEmail(String email) {
        return new Result.Ok<>(HttpResponseHolder.createEmpty());
    }


    /**
     * Catches every Exception, not just IOException. Failures from response wrapping, validation
     * or the nested retry therefore all come back as Err rather than propagating.
     */
    public Result<HttpResponseHolder, Throwable> getUserByName(String login, int retryCount) {
        final Result<HttpRequestBase, Throwable> get = getUserByNameRequest(login);
        if (get.isErr()) {
            return new Result.Err<>(get.getErr());
        }

        try (CloseableHttpResponse response = httpClient.execute(get.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            // Uses validateGetUserByName so that a 404 answer is reported as Ok instead of an
            // error.
            return validateGetUserByName(holder, () -> getUserByName(login, retryCount - 1), retryCount);
        } catch (Exception e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Calling this always throws rather than returning an Err.
     */
    @Override
    public Result<HttpResponseHolder, Throwable> getRefreshedToken() {
        throw new UnsupportedOperationException("Function getRefreshedToken is not supported for RTK");
    }

    /**
     * Authorizes with the token passed in rather than the stored admin token, and has no 401
     * retry. Any response, including an error status, is returned as Ok with its body.
     */
    @Override
    public Result<HttpResponseHolder, Throwable> getUserInfo(final String accessToken) {
        final Result<HttpRequestBase, Throwable> httpGet = getUserInfoRequest(accessToken);
        if (httpGet.isOk()) {
            try (CloseableHttpResponse responseUserInfo = httpClient.execute(httpGet.unwrap())) {
                final HttpResponseHolder httpResponseHolder = HttpResponseHolder.create(responseUserInfo);
                Log.L.debug(() -> "getUserInfo(): " + httpResponseHolder.getResponseBody());
                return new Result.Ok<>(httpResponseHolder);
            } catch (IOException e) { return new Result.Err<>(e); }
        }
        return new Result.Err<>(httpGet.getErr());
    }

    /**
     * Sends a DELETE to the user path built from ssoUID, with the same refresh-and-retry handling
     * as the other admin calls.
     */
    public Result<HttpResponseHolder, Throwable> delUser(String ssoUID, int retryCount) {
        Result<HttpRequestBase, Throwable> httpDelete = createDelUserRequest(ssoUID);
        if (httpDelete.isOk()) {
            try (CloseableHttpResponse delUserResponse = httpClient.execute(httpDelete.unwrap())) {
                final HttpResponseHolder httpResponseHolder = HttpResponseHolder.create(delUserResponse);
                Log.L.debug(() -> "delUser(): " + httpResponseHolder.getResponseBody());
                return validateResponse(httpResponseHolder, () -> delUser(ssoUID, retryCount - 1), retryCount);
            } catch (IOException e) { return new Result.Err<>(e); }
        }
        return new Result.Err<>(httpDelete.getErr());
    }

    /**
     * URI errors are caught with try/catch here instead of wrapThrowable; either way the
     * URISyntaxException ends up in an Err.
     */
    protected Result<HttpRequestBase, Throwable> createDelUserRequest(String ssoUID) {
        try {
            Log.L.debug(() -> "Creating delUser request for the following user ID: " + ssoUID);
            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getDelUserPath(ssoUID));
            final URI uri = uriToken.build();
            Log.L.debug(() -> "delUser Request: " + uri.toString());

            final HttpDelete httpDelete = new HttpDelete(uri);
            // Headers are set rather than added, so each name appears once. The bearer is built
            // from the stored accessToken field.
            httpDelete.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
            httpDelete.setHeader("Cache-Control", "no-cache");
            httpDelete.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
            httpDelete.setHeader("Authorization", getBearer(accessToken));
            return new Result.Ok<>(httpDelete);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public Result<HttpResponseHolder, Throwable> delUserParam(String id, String username) {
        return delUserParam(id, username, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    /**
     * Same retry pattern: the request is rebuilt from id and username on every attempt.
     */
    public Result<HttpResponseHolder, Throwable> delUserParam(String id, String username, int retryCount) {
        Result<HttpRequestBase, Throwable> delUserParamRequest = createDelUserParamRequest(id, username);
        if (delUserParamRequest.isOk()) {
            try (CloseableHttpResponse delUserParamResponse = httpClient.execute(delUserParamRequest.unwrap())) {
                final HttpResponseHolder response = HttpResponseHolder.create(delUserParamResponse);
                Log.L.debug(() -> "delUserParam(): " + response.getResponseBody());
                return validateResponse(response, () -> delUserParam(id, username, retryCount - 1), retryCount);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(delUserParamRequest.getErr());
    }

    /**
     * Removes a link by sending a PUT, not a DELETE, to the path derived from id. The body has the
     * same client_id and link_id shape as getAddUserParamRequest.
     */
    protected Result<HttpRequestBase, Throwable> createDelUserParamRequest(String id, String username) {
        try {
            Log.L.debug(() -> "Creating delUserParam request for the following user id: " + id + ", username: " + username);
            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getDelUserParamPath(id));
            final URI uri = uriToken.build();
            Log.L.info(() -> "Request URI: " + uri.toString());

            final HttpPut httpPut = new HttpPut(uriToken.build());
            httpPut.addHeader("Cache-Control", "no-cache");
            httpPut.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            httpPut.addHeader("Authorization", getBearer());
            httpPut.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

            final JSONObject params = new JSONObject();
            params.put("client_id", ssoConfiguration.getClientId());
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
        return getUserByParam(username, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT.intValue());
    }

    /**
     * Unlike getUserByName, a 404 is not special-cased here: it becomes Ok unless the body carries
     * an errorMessage.
     */
    public Result<HttpResponseHolder, Throwable> getUserByParam(String username, int retryCount) {
        Result<HttpRequestBase, Throwable> request = createGetUserByParamRequest(username);
        if (request.isOk()) {
            try (CloseableHttpResponse response = httpClient.execute(request.unwrap())) {
                HttpResponseHolder responseHolder = HttpResponseHolder.create(response);
                Log.L.debug(() -> "getUserByParam(): " + responseHolder.getResponseBody());
                return validateResponse(responseHolder, () -> getUserByParam(username, retryCount - 1), retryCount);
            } catch (IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(request.getErr());
    }

    /**
     * Get "find user by link attribute" request
     * @param username - user id
     */
    protected Result<HttpRequestBase, Throwable> createGetUserByParamRequest(String username) {
        // The username goes into the URI path through the configuration rather than into a query
        // parameter.
        try {
            Log.L.debug(() -> "Creating getUserByParam request for the following username: " + username);
            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetUserByParamPath(username));
            final URI uri = uriToken.build();
            Log.L.info(() -> "Request URI: " + uri.toString());

            final HttpGet httpGet = new HttpGet(uri);
            httpGet.addHeader("Cache-Control", "no-cache");
            httpGet.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            httpGet.addHeader("Authorization", getBearer());
            httpGet.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

            return new Result.Ok<>(httpGet);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Order matters here. The unauthorized check comes first, so a 401 whose body has an
     * errorMessage still triggers a token refresh. Otherwise an errorMessage key yields Err
     * whatever the status. Everything else, including non-2xx codes without that key, is Ok.
     */
    private Result<HttpResponseHolder, Throwable> validateResponse(
            HttpResponseHolder response,
            Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
            int retryCount) {
        if (isUnauthorized(response.getStatusLine())) {
            return authorizeAndRetry(response, authorizationCallback, retryCount);
        }

        // Process error message
        if (response.getResponseBody().has("errorMessage")) {
            return new Result.Err<>(getError(response));
        }

        return new Result.Ok<>(response);
    }

    /**
     * Same as validateResponse, except that a 404 short-circuits to Ok before the errorMessage
     * check. A missing user is therefore an empty success that callers have to recognise from the
     * status line.
     */
    protected Result<HttpResponseHolder, Throwable> validateGetUserByName(
            HttpResponseHolder response,
            Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
            int retryCount) {
        if (isUnauthorized(response.getStatusLine())) {
            return authorizeAndRetry(response, authorizationCallback, retryCount);
        }

        if (response.getStatusLine().getStatusCode() == 404) {
            return new Result.Ok<>(response);
        }

        if (response.getResponseBody().has("errorMessage")) {
            return new Result.Err<>(getError(response));
        }

        return new Result.Ok<>(response);
    }

    /**
     * With retryCount above 0, acquires a fresh token and reruns the operation through the
     * callback, returning its result as is. If the token call fails, that failure is returned
     * instead of the original 401. With 0 or less, the 401 becomes an error through getError, for
     * example "(401:Unauthorized) " plus any errorMessage text.
     */
    private Result<HttpResponseHolder, Throwable> authorizeAndRetry(
            HttpResponseHolder response,
            Supplier<Result<HttpResponseHolder, Throwable>> authorizationCallback,
            int retryCount) {
        if (retryCount > 0) {
            final Result<HttpResponseHolder, Throwable> token = acquireAccessToken();
            if (token.isOk()) {
                return authorizationCallback.get();
            } else {
                return token;
            }
        }

        return new Result.Err<>(getError(response));
    }

    /**
     * Builds the browser redirect for an authorization-code login with scope openid. The state is
     * a new random UUID on each call and appears only in the returned string.
     */
    @Override
    public Result<String, Throwable> getAuthUri() {
        final UUID stateId = UUID.randomUUID();
        final URIBuilder authRequestUri = new URIBuilder();
        authRequestUri.setScheme(ssoConfiguration.getAuthServerProtocol())
                .setHost(ssoConfiguration.getAuthServerAddress())
                .setPort(ssoConfiguration.getAuthServerPort())
                .setPath(ssoConfiguration.getAuthServerPath())
                .addParameter("redirect_uri", ssoConfiguration.getSsoRedirectUri())
                .addParameter("client_id", ssoConfiguration.getClientId())
                .addParameter("state", stateId.toString())
                .addParameter("response_type", "code")
                .addParameter("scope", "openid");
        try {
            // URIBuilder percent-encodes the parameters, so a redirect URI that carries its own
            // query string stays one parameter value.
            final String uri = authRequestUri.build().toString();
            return new Result.Ok<>(uri);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * getString throws JSONException when access_token is missing or not a string; no default
     * applies.
     */
    @Override
    public String unwrapToken(JSONObject resBody) {
        return resBody.getString("access_token");
    }

    /**
     * Takes the user name from the first element of the array under "id_app_" plus the client id,
     * read from the servlet's static configuration rather than this instance's ssoConfiguration. A
     * missing key, a non-array value, an empty array or a non-string first element raises
     * JSONException and gives an empty name, so the map always holds the entry.
     */
    @Override
    public Map<String, Object> unwrapUserInfo(JSONObject resBody) {
        Map<String, Object> userInfoMap = new HashMap<>();
        try {
            userInfoMap.put(SSOAttributes.USER_NAME.getName(),
                    resBody.getJSONArray("id_app_" + WiFiCustomerSsoServlet.SSO_CONFIGURATION.getClientId()).getString(0));
        } catch (JSONException ex) {
            Log.L.debug("Exception: %s", ex);
            userInfoMap.put(SSOAttributes.USER_NAME.getName(), "");
        }
        return userInfoMap;
    }

    /**
     * Handles three cases. No attributes object gives Err. Attributes without an array for this
     * client give an empty set. Otherwise every element, converted with toString, goes into a set,
     * so ["a","b","a"] yields {"a","b"}.
     */
    @Override
    public Result<Set<String>, Throwable> getUserProfileLinks(final JSONObject profile) {
        JSONObject attributes = profile.optJSONObject("attributes");
        if (attributes != null) {
            JSONArray linksArray = attributes.optJSONArray("id_app_" + ssoConfiguration.getClientId());
            if (linksArray != null) {
                final Set<String> links = StreamSupport.stream(linksArray.spliterator(), false).map(Object::toString)
                        .collect(Collectors.toSet());
                return new Result.Ok<>(links);
            }
            return new Result.Ok<>(Collections.emptySet());
        }
        return new Result.Err<>(new CyberixException(0, "No attributes in profile"));
    }

    /**
     * optString with a null default returns null for a missing or JSON-null username, which
     * ofNullable maps to an empty Optional. Other value types come back in their string form.
     */
    @Override
    public Optional<String> getUserProfileName(JSONObject profile) {
        return Optional.ofNullable(profile.optString("username", null));
    }

    /**
     * Builds the user-info GET with a bearer derived from the token argument, so it works for any
     * token, not only the stored one.
     */
    protected Result<HttpRequestBase, Throwable> getUserInfoRequest(String accessToken) {
        try {
            Log.L.info(() -> "SSO response success;");
            URIBuilder uriUserInfo = new URIBuilder();
            uriUserInfo.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetUserInfoPath());
            final URI uri = uriUserInfo.build();
            Log.L.debug(() -> "URI User Info: " + uri.toString());

            final HttpGet httpGet = new HttpGet(uri);
            httpGet.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
            httpGet.setHeader("Cache-Control", "no-cache");
            httpGet.setHeader("Authorization", getBearer(accessToken));
            return new Result.Ok<>(httpGet);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Get {@link HttpRequestBase} for get user by name request
     * @param login - user name for search
     * @return {@link HttpRequestBase} with result
     */
    protected Result<HttpRequestBase, Throwable> getUserByNameRequest(String login) {
        URIBuilder uriToken = new URIBuilder();
        // The login travels as the username query parameter, encoded by URIBuilder. This request
        // sets no Accept header, unlike the other JSON calls.
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetUserByNamePath())
                .addParameter("username", login);
        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());

        final HttpGet get = new HttpGet(uri.unwrap());
        get.addHeader("Cache-Control", "no-cache");
        get.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        get.addHeader("Authorization", getBearer());

        return new Result.Ok<>(get);
    }

    /**
     * Requires both status 401 and the exact reason phrase "Unauthorized". A 401 with another or
     * an empty reason phrase falls through to the errorMessage check and is never retried.
     */
    protected boolean isUnauthorized(StatusLine line) {
        return line.getStatusCode() == 401 && "Unauthorized".equals(line.getReasonPhrase());
    }

    /**
     * Formats the same message as getTokenError but throws it. The builder already holds the
     * status prefix, so the length test always passes and " : " is always appended. For example,
     * 400 Bad Request with error "invalid_grant" and no description gives "(400:Bad Request)
     * invalid_grant : ".
     */
    protected void appendGetTokenError(StatusLine line, JSONObject json) throws CyberixException {
        StringBuilder sb = new StringBuilder("(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ");
        if (json.has("error")) {
            sb.append(json.getString("error"));
        }
        if (sb.length() > 0) {
            sb.append(" : ");
        }
        if (json.has("error_description")) {
            sb.append(json.getString("error_description"));
        }
        throw new CyberixException(0, sb.toString());
    }

    /**
     * Returns the exception rather than throwing it, so handleAcquireAccessTokenResponse can place
     * it in an Err. The message layout matches appendGetTokenError.
     */
    protected CyberixException getTokenError(HttpResponseHolder holder) {
        StatusLine line = holder.getStatusLine();
        JSONObject json = holder.getResponseBody();

        StringBuilder sb = new StringBuilder("(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ");
        if (json.has("error")) {
            sb.append(json.getString("error"));
        }
        if (sb.length() > 0) {
            sb.append(" : ");
        }
        if (json.has("error_description")) {
            sb.append(json.getString("error_description"));
        }
        return new CyberixException(0, sb.toString());
    }

    /**
     * Reads errorMessage with getString, which throws JSONException when the key is absent. When
     * the value is an object with its own errorMessage field, that inner text is used. The method
     * always ends by throwing.
     */
    protected void throwError(StatusLine line, JSONObject json) throws CyberixException {
        String httpStatus = "(" + line.getStatusCode() + ":" + line.getReasonPhrase() + ") ";
        String errorMessage = json.getString("errorMessage");
        final JSONObject jsonError = json.optJSONObject("errorMessage");
        if (jsonError != null && jsonError.has("errorMessage")) {
            errorMessage = jsonError.getString("errorMessage");
        }
        throw new CyberixException(0, httpStatus + errorMessage);
    }

    /**
     * Uses optString, so a missing key gives an empty message such as "(401:Unauthorized) ". A
     * nested body like {"errorMessage":{"errorMessage":"User exists"}} on 409 Conflict gives
     * "(409:Conflict) User exists". A nested object without that field leaves the object's JSON
     * text as the message.
     */
    protected Exception getError(HttpResponseHolder holder) {
        String httpStatus = "(" + holder.getStatusLine().getStatusCode() + ":" + holder.getStatusLine().getReasonPhrase() + ") ";
        String errorMessage = holder.getResponseBody().optString("errorMessage");
        final JSONObject jsonError = holder.getResponseBody().optJSONObject("errorMessage");
        if (jsonError != null && jsonError.has("errorMessage")) {
            errorMessage = jsonError.getString("errorMessage");
        }
        return new CyberixException(0, httpStatus + errorMessage);
    }

    /**
     * Reads the body as UTF-8 and substitutes "{}" when there is no entity, so JSON parsing of the
     * result yields an empty object. The finally block consumes the entity even if reading fails,
     * which releases the stream; consume ignores a null entity.
     */
    protected String readResponse(CloseableHttpResponse response) throws IOException {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            final String responseString = entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : "{}";
            Log.L.debug(() -> "responseData content: " + responseString + "; code: " + response.getStatusLine().getStatusCode() + "; reason: " + response.getStatusLine().getReasonPhrase());
            return responseString;
        } finally {
            EntityUtils.consume(entity);
        }
    }
}
