/*
 * Builds and sends HTTP requests to a Keycloak-style SSO server, using hosts, ports and paths from
 * the inherited ssoConfiguration. It produces the browser authorization URI, refreshes tokens by
 * POST and fetches user info by GET with a bearer token, returning each outcome as Result Ok or
 * Err rather than throwing. unwrapToken stores the access token, refresh token and expiry in
 * inherited fields, and getRefreshedToken later sends that stored refreshToken.
 */
package org.cyberix.wifi.customer.tools.sso;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import io.micrometer.core.instrument.Timer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.http.HttpHeaders;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.metrics.Status;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.json.JSONObject;

public class SSOKeycloak extends SSOAuthCodeAbstract {

    @Override
    public Result<HttpResponseHolder, Throwable> getRefreshedToken() {
        // The sample is taken before the request is built, and the finally block records it on
        // every return path, so failed attempts are timed too.
        final Timer.Sample refreshTokenStart = ssoMetrics.getSample();
        try {
            final Result<HttpRequestBase, Throwable> httpPost = createRefreshedTokenRequest(refreshToken);
            // No response exists when building fails, so the metric is counted as an unknown
            // status.
            if (httpPost.isErr()) {
                ssoMetrics.incrementRefreshTokenRequestStatus(Status.unknown);
                return new Result.Err<>(httpPost.getErr());
            }
            try (final CloseableHttpResponse response = httpClient.execute((HttpUriRequest) httpPost.unwrap())) {
                final HttpResponseHolder responseHolder = HttpResponseHolder.create(response);
                // The metric uses the HTTP status, and any status, including 4xx or 5xx, still
                // returns Ok; callers must check the status in the holder themselves.
                ssoMetrics.incrementRefreshTokenRequestStatus(responseHolder.getStatusLine().getStatusCode());
                return new Result.Ok<>(responseHolder);
            } catch (final IOException e) {
                ssoMetrics.incrementRefreshTokenRequestStatus(Status.unknown);
                return new Result.Err<>(e);
            }
        } finally {
            ssoMetrics.refreshRequestProcessed(refreshTokenStart);
        }
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserInfo(final String accessToken) {
        final Result<HttpRequestBase, Throwable> httpGet = getUserInfoRequest(accessToken);
        // A request-building error skips the network call and passes the same throwable on in an
        // Err.
        if (httpGet.isOk()) {
            try (final CloseableHttpResponse responseUserInfo = httpClient.execute((HttpUriRequest) httpGet.unwrap())) {
                final HttpResponseHolder httpResponseHolder = HttpResponseHolder.create(responseUserInfo);
                Log.L.debug(() -> "getUserInfo(): " + httpResponseHolder.getResponseBody());
                return new Result.Ok<>(httpResponseHolder);
            } catch (final IOException e) {
                return new Result.Err<>(e);
            }
        }
        return new Result.Err<>(httpGet.getErr());
    }

    @Override
    public Result<HttpResponseHolder, Throwable> acquireAccessToken() {
        return null;
    }

    @Override
    public Result<String, Throwable> getAuthUri() {
        // A random state value goes into the authorization request; nothing here stores it for
        // later comparison.
        final UUID stateId = UUID.randomUUID();
        final URIBuilder authRequestUri = new URIBuilder();
        authRequestUri
                .setScheme(ssoConfiguration.getAuthServerProtocol())
                .setHost(ssoConfiguration.getAuthServerAddress())
                .setPort(ssoConfiguration.getAuthServerPort())
                .setPath(ssoConfiguration.getAuthServerPath())
                .addParameter(SSOCons.REDIRECT_URI, ssoConfiguration.getSsoRedirectUri())
                .addParameter(SSOCons.CLIENT_ID, ssoConfiguration.getClientId())
                .addParameter("state", stateId.toString())
                .addParameter(SSOCons.RESPONSE_TYPE, "code")
                .addParameter(SSOCons.SCOPE, SSOCons.OPENID);
        try {
            // build throws URISyntaxException when the configured parts cannot form a URI, and
            // that becomes an Err.
            final String uri = authRequestUri.build().toString();
            return new Result.Ok<>(uri);
        } catch (URISyntaxException e) {
            return new Result.Err<>(e);
        }
    }

    @Override
    public String unwrapToken(final JSONObject resBody) {
        // getString throws when a key is absent; because the fields are assigned in order, a
        // response without refresh_token leaves accessToken already overwritten.
        accessToken = resBody.getString(SSOCons.ACCESS_TOKEN);
        refreshToken = resBody.getString(SSOCons.REFRESH_TOKEN);
        // The expiry comes from the token's exp claim; getExpiresAt returns null when that claim
        // is absent, and toInstant would then throw.
        final DecodedJWT jwt = JWT.decode(accessToken);
        expiresAt = jwt.getExpiresAt().toInstant();
        return accessToken;
    }

    @Override
    public Map<String, Object> unwrapUserInfo(final JSONObject resBody) {
        // Keeps only the entries that SSOAttributes.isSupported accepts for that key and value,
        // and collects them into a mutable HashMap.
        return resBody.toMap().entrySet().stream()
                .filter(e -> SSOAttributes.isSupported(e.getKey(), e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e2, HashMap::new));
    }

    private Result<HttpRequestBase, Throwable> getUserInfoRequest(final String accessToken) {
        Log.L.info(() -> "SSO response success;");

        final URIBuilder uriUserInfo = new URIBuilder();
        uriUserInfo
                .setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetUserInfoPath());

        // wrapThrowable turns any exception from build into an Err, so this method never throws
        // for a bad URI.
        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriUserInfo::build);
        if (uri.isErr()) return new Result.Err<>(uri.getErr());
        Log.L.debug(() -> "URI User Info: " + uri.unwrap().toString());

        final HttpGet httpGet = new HttpGet(uri.unwrap());

        httpGet.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        httpGet.setHeader(HttpHeaders.CACHE_CONTROL, SSOCons.NO_CACHE);
        // The access token goes only in the Authorization header as a bearer value; the URI
        // carries no query.
        httpGet.setHeader(HttpHeaders.AUTHORIZATION, getBearer(accessToken));

        return new Result.Ok<>(httpGet);
    }

    protected Result<HttpRequestBase, Throwable> createRefreshedTokenRequest (final String refreshToken) {
        final URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetTokenPath());

        final Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) return new Result.Err<>(uri.getErr());
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());
        final HttpPost post = new HttpPost(uri.unwrap());
        post.addHeader(HttpHeaders.CACHE_CONTROL, SSOCons.NO_CACHE);
        post.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

        // A HashMap does not keep insertion order, so the order of the form fields in the body is
        // not fixed.
        final Map<String, String> params = new HashMap<>();
        //Формируем параметры POST запроса
        params.put("grant_type", "refresh_token");
        params.put(SSOCons.CLIENT_ID, ssoConfiguration.getClientId());
        params.put("client_secret", ssoConfiguration.getClientSecret());
        params.put("refresh_token", refreshToken);

        // значения не выводятся: среди них секрет клиента и refresh-токен
        Log.L.debug(() -> "Request params: " + params.keySet());

        final List<BasicNameValuePair> nvPairs = params.entrySet().stream()
                .map(entry -> new BasicNameValuePair(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        // The pairs are URL-encoded as UTF-8, for example
        // grant_type=refresh_token&client_id=...&refresh_token=..., in whatever order the map
        // yields.
        post.setEntity(new UrlEncodedFormEntity(nvPairs, StandardCharsets.UTF_8));

        return new Result.Ok<>(post);
    }
}
