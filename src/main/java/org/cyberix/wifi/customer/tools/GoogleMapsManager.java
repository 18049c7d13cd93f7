/*
 * Obtains and caches a session token from the Google Map Tiles createSession endpoint through one
 * shared HTTP client. getTokenSession reuses the cached token until its expiry passes. Otherwise
 * it posts a fixed JSON body and reads "session" and "expiry" from the reply. A URI-building
 * failure, an I/O error or an "error" object in the reply resets the cache to an empty token and
 * current time, so the next call tries again. The token and expiry are static, so every caller in
 * the JVM shares them.
 */
package org.cyberix.wifi.customer.tools;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.util.Strings;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;
import org.json.JSONObject;

public final class GoogleMapsManager {

    /**
     * All three limits are 10 000 ms: connecting, obtaining a connection from the pool, and
     * waiting for data on the socket.
     */
    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setConnectTimeout(10_000)
            .setConnectionRequestTimeout(10_000)
            .setSocketTimeout(10_000)
            .build();

    /**
     * Starting at the current time, together with the null token, makes the first call always
     * request a session.
     */
    private static LocalDateTime expiry = LocalDateTime.now();

    private static final CloseableHttpClient HTTP_CLIENT = HttpClientBuilder
            .create().setDefaultRequestConfig(REQUEST_CONFIG)
            .build();

    private static final String HOST = "www.googleapis.com";
    private static final String SESSION_TOKEN_PATH = "tile/v1/createSession";

    private GoogleMapsManager() {}

    private static String tokenSession;

    /**
     * Failures are returned as Err values rather than thrown, so callers branch on isErr.
     */
    private static Result<HttpEntityEnclosingRequestBase, Throwable>
    getTokenSessionRequest(String apiKey) {
        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme("https").setHost(HOST).setPath(SESSION_TOKEN_PATH).setParameter("key", apiKey);

        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);

        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }

        // the query holds the API key, so it is left out of the log
        Log.L.info(() -> "Request URI: " + uri.unwrap().getScheme() + "://" + uri.unwrap().getHost() + uri.unwrap().getPath());
        HttpEntityEnclosingRequestBase http = new HttpPost(uri.unwrap());

        http.addHeader("Cache-Control", "no-cache");
        http.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        http.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        JSONObject requestBody = new JSONObject();
        requestBody.put("mapType", "roadmap");
        requestBody.put("language", "ru-RU");
        requestBody.put("region", "ru");
        requestBody.put("overlay", true);
        requestBody.put("scale", "scaleFactor1x");

        String entity = requestBody.toString();

        Log.L.debug(() -> "Request params: " + requestBody);
        http.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        return new Result.Ok<>(http);
    }

    private static Result<HttpResponseHolder, Throwable> getTokenSessionResponse(String apikey) {
        Result<HttpEntityEnclosingRequestBase, Throwable> http = getTokenSessionRequest(apikey);

        if (http.isErr()) {
            return new Result.Err<>(http.getErr());
        }

        // The response is closed when the block ends, after the holder has been created from it;
        // an IOException becomes an Err.
        try (CloseableHttpResponse response = HTTP_CLIENT.execute(http.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            return new Result.Ok<>(holder);
        } catch (IOException e) {
            return new Result.Err<>(e);
        }
    }

    public static String getTokenSession(String apiKey) {
        // A refresh happens when the stored expiry is at or before the current UTC time, or when
        // no token is held.
        if (expiry.compareTo(LocalDateTime.now(ZoneOffset.UTC)) <= 0 || Strings.isBlank(tokenSession)) {
            Result<HttpResponseHolder, Throwable> tokenSessionResponse = getTokenSessionResponse(apiKey);

            if (tokenSessionResponse.isErr()) {
                expiry = LocalDateTime.now();
                tokenSession = "";
                return tokenSession;
            }

            HttpResponseHolder responseHolder = tokenSessionResponse.unwrap();
            JSONObject responseBody = responseHolder.getResponseBody();

            // An "error" object in the reply counts as failure; the empty token is returned and
            // cached, so the next call retries.
            if (responseBody.optJSONObject("error") != null) {
                expiry = LocalDateTime.now();
                tokenSession = "";
                return tokenSession;
            }

            // The reply gives expiry as epoch seconds; converting it at UTC keeps it comparable
            // with the UTC time used in the check above.
            long expirySeconds = responseBody.getLong("expiry");
            expiry = LocalDateTime.ofEpochSecond(expirySeconds, 0, ZoneOffset.UTC);

            tokenSession = responseBody.getString("session");
        }

        return tokenSession;
    }
}
