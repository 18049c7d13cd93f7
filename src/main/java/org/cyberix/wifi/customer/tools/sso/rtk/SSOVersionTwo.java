/*
 * Builds and sends the requests of SSO server version 2.0, extending SSOVersionOne and reusing its
 * inherited configuration, access token, HTTP client and bearer header. It registers users with a
 * salted SHA-1 hash and looks users up by parameter or by e-mail. Version 2.0 profiles nest their
 * per-application link lists under link_identifiers. getUserInfo flattens that nesting after the
 * inherited call, while getUserProfileLinks reads the nested form directly.
 * SSORTKAbstract.getInstance returns this class when the configured version is exactly "2.0".
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.jradius.util.Hex;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOCons;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for work with SSO service version 2.0
 * Contains methods for register new user and searching users by param or e-mail
 */
public class SSOVersionTwo extends SSOVersionOne {

    /**
     * Profile key whose object maps each "id_app_<client id>" name to a JSON array of linked
     * names.
     */
    public static final String LINK_IDENTIFIERS = "link_identifiers";
    public static final String CONFLICT = "Conflict";

    /**
     * Create POST request with headers: accept, content-type, authorization
     * After creates request body with password hash and salt, and username, phone, e-mail and description optionally
     *
     * @param userInfo structure, which includes all necessary data for creation new user
     * @return {@link Result} with {@link HttpEntityEnclosingRequestBase} on succeed or {@link Throwable} on fail
     */
    @Override
    protected Result<HttpEntityEnclosingRequestBase, Throwable> getAddUserRequest(UserInfo userInfo) {
        // generates salt
        SecureRandom random = new SecureRandom();
        // 20 random bytes give a 28-character Base64 salt: seven 4-character groups, the last
        // padded with one '='. A new salt is generated for every request.
        byte[] generatedSalt = new byte[20];
        random.nextBytes(generatedSalt);
        String salt = Base64.getEncoder().encodeToString(generatedSalt);

        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getAddUserPath());
        // build can throw URISyntaxException. Wrapping it in a Result lets a failure return as Err
        // before any request object exists.
        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());
        HttpEntityEnclosingRequestBase http = new HttpPost(uri.unwrap());
        http.addHeader("Cache-Control", "no-cache");
        http.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        http.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
        // This check comes after the URI and headers are set but before Authorization is added.
        // When StringTools.isEmpty reports the token empty, an Err with code 0 is returned and no
        // request is produced.
        if (StringTools.isEmpty(accessToken)) {
            return new Result.Err<>(new CyberixException(0, "Access Token is not initialized"));
        }
        http.addHeader("Authorization", getBearer());

        // The hash covers the password followed by the Base64 salt text, not the raw salt bytes.
        // SHA-1 gives 20 bytes, which become 40 hex characters, sent together with the salt and
        // hash_type "sha1".
        byte[] passAndSalt = DigestUtils.sha1(userInfo.getPassword() + salt);
        String hash = Hex.byteArrayToHexString(passAndSalt);

        JSONObject requestBody = new JSONObject();

        if (!StringTools.isEmpty(userInfo.getLogin())) {
            // Lower-cased so the stored username matches the lower-cased login that the deletion
            // lookups search for. An empty login is left out entirely rather than sent blank.
            requestBody.put("username", userInfo.getLogin().toLowerCase());
        }
        requestBody.put("enabled", true);
        if (!StringTools.isEmpty(userInfo.getEmail())) {
            requestBody.put("email", userInfo.getEmail());
        }
        requestBody.put("hash", hash);
        requestBody.put("hash_type", "sha1");
        requestBody.put("salt", salt);
        if (!StringTools.isEmpty(userInfo.getPhone())) {
            requestBody.put("phone", userInfo.getPhone());
        }
        if (!StringTools.isEmpty(userInfo.getDescription())) {
            requestBody.put("description", userInfo.getDescription());
        }

        // The body is serialized once. The log line parses that string into a separate object, so
        // masking hash and salt never changes what is sent.
        String entity = requestBody.toString();
        // password hash and salt are masked in the log
        Log.L.debug(() -> "Request params: " + new JSONObject(entity).put("hash", "***").put("salt", "***"));

        // The charset is set to UTF-8 explicitly, so non-ASCII names or descriptions are encoded
        // as UTF-8.
        http.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));
        return new Result.Ok<>(http);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result<HttpResponseHolder, Throwable> getUserInfo(String accessToken) {
        // The inherited call performs the request; this override only reshapes a 200 answer.
        Result<HttpResponseHolder, Throwable> userInfo = super.getUserInfo(accessToken);
        try {
            // a refused token gets an error body without link_identifiers, which is handed on as is
            if (userInfo.isOk() && userInfo.unwrap().getStatusLine().getStatusCode() == 200) {
                JSONObject response = userInfo.unwrap().getResponseBody();
                // Example: {"sub":"1","link_identifiers":{"id_app_x":["bob"]}} becomes
                // {"sub":"1","id_app_x":["bob"]}, and any top-level key with the same name is
                // replaced. A 200 body without link_identifiers, or with a non-array value inside
                // it, throws JSONException, which is returned as Err below.
                JSONObject linkIdentifiers = response.getJSONObject(LINK_IDENTIFIERS);
                Set<String> linkIdentifiersList = linkIdentifiers.keySet();
                linkIdentifiersList.forEach(key -> {
                    JSONArray value = linkIdentifiers.getJSONArray(key);
                    response.put(key, value);
                });
                response.remove(LINK_IDENTIFIERS);
            }
            return userInfo;
        } catch (JSONException e) {
            return new Result.Err<>(e);
        }
    }

    /**
     * Create GET request with headers: accept, content-type, authorization
     *
     * @param username {@link UserInfo#getLogin()}
     * @return {@link Result} with {@link HttpRequestBase} on succeed or {@link Throwable} on fail
     */
    @Override
    protected Result<HttpRequestBase, Throwable> createGetUserByParamRequest(String username) {
        try {
            Log.L.debug(() -> "Creating getUserByParam request for the following username: " + username);

            URIBuilder uriToken = new URIBuilder();
            uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                    .setHost(ssoConfiguration.getRestServerAddress())
                    .setPort(ssoConfiguration.getRestServerPort())
                    .setPath(ssoConfiguration.getGetUserByParamPath())
                    .addParameter("param_name", "id_app_" + ssoConfiguration.getClientId())
                    .addParameter("param_val", username);
            URI uri = uriToken.build();
            Log.L.info(() -> "Request URI: " + uri.toString());

            HttpGet httpGet = new HttpGet(uri);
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
     * {@inheritDoc}
     */
    @Override
    public Result<Set<String>, Throwable> getUserProfileLinks(JSONObject userProfile) {
        // Reads the nested layout, so it expects a profile not yet flattened by getUserInfo. A
        // missing link_identifiers object gives Err, while a missing list for this client gives an
        // Ok empty set, meaning no links.
        JSONObject linkIdentifiers = userProfile.optJSONObject(LINK_IDENTIFIERS);
        if (linkIdentifiers != null) {
            JSONArray idAppLkWifi = linkIdentifiers.optJSONArray("id_app_" + ssoConfiguration.getClientId());
            if (idAppLkWifi != null) {
                // Each element is converted with toString and collected into a set, so
                // ["bob","bob",7] yields {"bob","7"}.
                Set<String> links = StreamSupport.stream(idAppLkWifi.spliterator(), false)
                        .map(Object::toString)
                        .collect(Collectors.toSet());
                return new Result.Ok<>(links);
            } else {
                return new Result.Ok<>(Collections.emptySet());
            }
        } else {
            return new Result.Err<>(new CyberixException(0, "No link_identifiers in SSO profile"));
        }
    }

    /**
     * Built like the other URIs, with the e-mail passed as the email query parameter and encoded
     * by URIBuilder.
     */
    protected Result<HttpRequestBase, Throwable> getUserByEmailRequest(String email) {
        URIBuilder uriToken = new URIBuilder();
        uriToken.setScheme(ssoConfiguration.getRestServerProtocol())
                .setHost(ssoConfiguration.getRestServerAddress())
                .setPort(ssoConfiguration.getRestServerPort())
                .setPath(ssoConfiguration.getGetUserByEmailPath())
                .addParameter("email", email);
        Result<URI, Throwable> uri = ThrowingSupplier.wrapThrowable(uriToken::build);
        if (uri.isErr()) {
            return new Result.Err<>(uri.getErr());
        }
        Log.L.info(() -> "Request URI: " + uri.unwrap().toString());
        HttpGet get = new HttpGet(uri.unwrap());
        get.addHeader("Cache-Control", "no-cache");
        get.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        get.addHeader("Authorization", getBearer());
        return new Result.Ok<>(get);
    }

    @Override
    public Result<HttpResponseHolder, Throwable> getUserByEmail(String email) {
        // Starts with the default retry count from SSOCons.
        return getUserByEmail(email, SSOCons.DEFAULT_AUTH_TOKEN_RETRY_COUNT);
    }

    protected Result<HttpResponseHolder, Throwable> getUserByEmail(String email, int retryCount) {
        Result<HttpRequestBase, Throwable> get = getUserByEmailRequest(email);
        if (get.isErr()) {
            return new Result.Err<>(get.getErr());
        }
        // try-with-resources closes the response after the holder is created and validated. Any
        // exception from execute or from validation becomes Err.
        try (CloseableHttpResponse response = httpClient.execute((HttpUriRequest) get.unwrap())) {
            HttpResponseHolder holder = HttpResponseHolder.create(response);
            // The e-mail lookup reuses the by-name validation. It is given the current count and a
            // supplier that repeats the lookup with a count one lower.
            return validateGetUserByName(holder, () -> getUserByEmail(email, retryCount - 1), retryCount);
        } catch (Exception e) {
            return new Result.Err<>(e);
        }
    }
}
