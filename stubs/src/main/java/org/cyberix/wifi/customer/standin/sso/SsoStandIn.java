// Stand-in for the SSO identity provider (Keycloak, or the "RTK" SSO with its user-management REST):
// signs users in through a small HTML form and answers the token, user-info, logout and user REST
// calls of org.cyberix.wifi.customer.tools.sso and the account link form of the cabinet, from the
// users of a data file (sso-users.json on the classpath by default) and the users added through the REST.
package org.cyberix.wifi.customer.standin.sso;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage: SsoStandIn [port [data-file]]; the port defaults to 9080.
 * <p>Paths (a REST path ends in the protocol version, e.g. /token/2.0; without one, /token and
 * /userinfo answer as Keycloak): GET|POST /auth, GET /logout, POST /link, POST /token, GET /userinfo, and for
 * RTK POST /users/add, DELETE /users/delete/{id}, PUT /users/link/{id}, PUT /users/unlink/{id},
 * GET /users/by-name?username=, GET /users/by-email?email=, GET /users/by-param (1.0:
 * /{param_name}/{param_val}, 2.0: ?param_name=&param_val=). The server runs on one thread.
 */
public class SsoStandIn implements HttpHandler {

    /**
     * All endpoints sit at the root, as /auth, /token, /userinfo and /logout; Keycloak serves its
     * OpenID Connect endpoints under /realms/{realm}/protocol/openid-connect/, so a client must be
     * pointed at these shorter paths.
     */
    private static final Pattern ROUTE =
            Pattern.compile("^/(auth|logout|link|token|userinfo|users/[a-z-]+)(?:/(\\d+\\.\\d+))?(?:/(.+))?$");
    private static final String COOKIE = "SSO_STANDIN_SESSION";
    private static final long ACCESS_SECONDS = 300;
    private static final long REFRESH_SECONDS = 1800;
    private static final long CODE_SECONDS = 60;

    record Code(String userId, String clientId, String redirectUri, Instant expires) {
    }

    /** Client id to client secret. */
    private final JSONObject clients;
    /** Users by id; each is the JSON object of the data file or of the add-user call. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Sign-in sessions of the browser (cookie value to user id). */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String issuer;
    private final Algorithm algorithm;
    private final JWTVerifier verifier;

    SsoStandIn(JSONObject data, String issuer) {
        this.clients = data.getJSONObject("clients");
        for (Object user : data.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("id"), (JSONObject) user);
        }
        this.issuer = issuer;
        // The signing key is 32 random bytes made on each start and the tokens are HMAC-SHA256, so
        // every token dies with the process and a client can't check them with a public key;
        // Keycloak by default signs with a realm RSA key (RS256) that it keeps across restarts and
        // publishes for verification.
        byte[] key = new byte[32];
        random.nextBytes(key);
        this.algorithm = Algorithm.HMAC256(key);
        this.verifier = JWT.require(algorithm).withIssuer(issuer).build();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
        String data;
        if (args.length > 1) {
            data = Files.readString(Path.of(args[1]), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = SsoStandIn.class.getResourceAsStream("/sso-users.json")) {
                data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The issuer is only the scheme, host and port, so the "iss" claim of every token is that
        // bare base URL; Keycloak puts the realm in its issuer, under a /realms/{realm} path.
        SsoStandIn standIn = new SsoStandIn(new JSONObject(data), "http://127.0.0.1:" + port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn);
        server.start();
        System.out.println("SSO stand-in on 127.0.0.1:" + port + " with " + standIn.users.size() + " users");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            sendJson(ex, 400, new JSONObject().put("errorMessage", "Bad request: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        Matcher m = ROUTE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            sendJson(ex, 404, new JSONObject().put("errorMessage", "Unknown path"));
            return;
        }
        String route = ex.getRequestMethod() + " " + m.group(1);
        String version = m.group(2);
        Map<String, String> params = params(ex);
        switch (route) {
            case "GET auth", "POST auth" -> authorize(ex, params);
            case "GET logout" -> logout(ex, params);
            case "POST link" -> link(ex, params);
            case "POST token" -> token(ex, params);
            case "GET userinfo" -> userInfo(ex, version);
            default -> {
                if (!route.contains(" users/") || version == null) {
                    sendJson(ex, 405, new JSONObject().put("errorMessage", "Method not allowed"));
                } else if (bearerUser(ex) == null) {
                    sendJson(ex, 401, new JSONObject().put("errorMessage", "Unauthorized"));
                } else {
                    users(ex, route, version, m.group(3), params);
                }
            }
        }
    }

    // ---- browser sign-in and sign-out ----

    private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        String clientId = p.get("client_id");
        String redirectUri = p.get("redirect_uri");
        // Any non-empty redirect_uri is accepted for a known client_id and the browser is later
        // sent there with the code; Keycloak only redirects to URIs that match the valid redirect
        // URIs registered for that client and refuses others.
        if (clientId == null || !clients.has(clientId) || redirectUri == null || redirectUri.isEmpty()) {
            sendHtml(ex, 400, "<p>Invalid client_id or redirect_uri.</p>");
            return;
        }
        String state = p.getOrDefault("state", "");
        if (!"code".equals(p.get("response_type"))) {
            redirect(ex, addQuery(redirectUri, "error=unsupported_response_type&state=" + enc(state)));
            return;
        }
        String userId = sessions.get(cookie(ex));
        if (userId != null && !enabled(users.get(userId))) {
            userId = null;
        }
        if ("POST".equals(ex.getRequestMethod())) {
            JSONObject user = byField("username", p.get("username"));
            if (!enabled(user) || !passwordMatches(user, p.getOrDefault("password", ""))) {
                sendHtml(ex, 401, loginForm(p, "Invalid username or password."));
                return;
            }
            userId = user.getString("id");
            String sid = newId();
            sessions.put(sid, userId);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        }
        if (userId == null) {
            sendHtml(ex, 200, loginForm(p, ""));
            return;
        }
        String code = newId();
        codes.put(code, new Code(userId, clientId, redirectUri, Instant.now().plusSeconds(CODE_SECONDS)));
        redirect(ex, addQuery(redirectUri, "code=" + code + "&state=" + enc(state)));
    }

    private String loginForm(Map<String, String> p, String message) {
        StringBuilder form = new StringBuilder("<h3>SSO sign-in</h3><p id=\"error\" style=\"color:red\">")
                .append(message).append("</p><form method=\"post\" action=\"/auth\">");
        for (String name : new String[]{"client_id", "redirect_uri", "state", "response_type"}) {
            form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(html(p.getOrDefault(name, ""))).append("\">");
        }
        return form.append("<p><label>Username <input id=\"username\" name=\"username\" value=\"")
                .append(html(p.getOrDefault("username", ""))).append("\"></label></p>")
                .append("<p><label>Password <input id=\"password\" name=\"password\" type=\"password\"></label></p>")
                .append("<button id=\"login\" type=\"submit\">Sign in</button></form>").toString();
    }

    private void logout(HttpExchange ex, Map<String, String> p) throws IOException {
        sessions.remove(cookie(ex));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        String redirectUri = p.get("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            sendHtml(ex, 200, "<p>Signed out.</p>");
        } else {
            redirect(ex, redirectUri);
        }
    }

    /**
     * The link form of the cabinet (its ssoutil.js): links the user of the access token to a cabinet
     * login whose own SSO user has the given password, then sends the browser on to redirect_uri.
     */
    private void link(HttpExchange ex, Map<String, String> p) throws IOException {
        DecodedJWT jwt = verify(p.get("token"), "Bearer");
        JSONObject user = jwt == null ? null : users.get(jwt.getSubject());
        JSONObject account = byField("username", p.get("login"));
        String clientId = String.valueOf(p.get("client_id"));
        if (!enabled(user) || !clients.has(clientId)) {
            sendHtml(ex, 401, "<p id=\"error\">Invalid token or client_id.</p>");
        } else if (!enabled(account) || !passwordMatches(account, p.getOrDefault("password", ""))) {
            sendHtml(ex, 401, "<p id=\"error\">Invalid login or password.</p>");
        } else {
            JSONObject links = user.optJSONObject("links");
            if (links == null) {
                user.put("links", links = new JSONObject());
            }
            JSONArray ids = links.optJSONArray(clientId, new JSONArray());
            if (!ids.toList().contains(account.getString("username"))) {
                links.put(clientId, ids.put(account.getString("username")));
            }
            redirect(ex, p.get("redirect_uri"));
        }
    }

    // ---- OAuth 2.0 token and user info ----

    private void token(HttpExchange ex, Map<String, String> p) throws IOException {
        String clientId = p.get("client_id");
        // The client is only checked through client_id and client_secret form fields; an
        // Authorization Basic header is ignored and, without the fields, gives invalid_client,
        // whereas Keycloak also accepts the client secret in Basic authentication.
        if (clientId == null || !clients.optString(clientId, "\0").equals(p.get("client_secret"))) {
            tokenError(ex, 401, "invalid_client", "Invalid client credentials");
            return;
        }
        String grantType = String.valueOf(p.get("grant_type"));
        JSONObject user;
        switch (grantType) {
            case "authorization_code" -> {
                Code code = codes.remove(String.valueOf(p.get("code")));
                boolean valid = code != null && code.expires().isAfter(Instant.now())
                        && code.clientId().equals(clientId) && code.redirectUri().equals(p.get("redirect_uri"));
                user = valid ? users.get(code.userId()) : null;
                if (!enabled(user)) {
                    tokenError(ex, 400, "invalid_grant", "Code not valid");
                    return;
                }
            }
            case "refresh_token" -> {
                DecodedJWT jwt = verify(p.get("refresh_token"), "Refresh");
                user = jwt != null && clientId.equals(jwt.getClaim("azp").asString()) ? users.get(jwt.getSubject()) : null;
                if (!enabled(user)) {
                    tokenError(ex, 400, "invalid_grant", "Invalid refresh token");
                    return;
                }
            }
            // The password grant works for every client that passes the secret check; Keycloak
            // allows it only for clients that have direct access grants enabled.
            case "password" -> {
                user = byField("username", p.get("username"));
                if (!enabled(user) || !passwordMatches(user, String.valueOf(p.get("password")))) {
                    tokenError(ex, 401, "invalid_grant", "Invalid user credentials");
                    return;
                }
            }
            default -> {
                tokenError(ex, 400, "unsupported_grant_type", "Unsupported grant_type " + grantType);
                return;
            }
        }
        Instant now = Instant.now();
        // The reply always gives scope "openid" and never an id_token, whatever scope the request
        // asked for; Keycloak returns an id_token when the openid scope is requested and echoes
        // the granted scopes.
        sendJson(ex, 200, new JSONObject()
                .put("access_token", jwt(user, clientId, "Bearer", now, ACCESS_SECONDS))
                .put("expires_in", ACCESS_SECONDS)
                .put("refresh_token", jwt(user, clientId, "Refresh", now, REFRESH_SECONDS))
                .put("refresh_expires_in", REFRESH_SECONDS)
                .put("token_type", "Bearer")
                .put("scope", "openid"));
    }

    private String jwt(JSONObject user, String clientId, String type, Instant now, long seconds) {
        return JWT.create()
                .withIssuer(issuer)
                .withSubject(user.getString("id"))
                .withJWTId(newId())
                .withClaim("typ", type)
                .withClaim("azp", clientId)
                .withClaim("preferred_username", user.getString("username"))
                .withClaim("email", user.optString("email", null))
                .withIssuedAt(now)
                .withExpiresAt(now.plusSeconds(seconds))
                .sign(algorithm);
    }

    private DecodedJWT verify(String token, String type) {
        try {
            DecodedJWT jwt = verifier.verify(String.valueOf(token));
            return type.equals(jwt.getClaim("typ").asString()) ? jwt : null;
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    /** The user of a valid access token in the Authorization header, or null. */
    private JSONObject bearerUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        DecodedJWT jwt = header != null && header.startsWith("Bearer ") ? verify(header.substring(7), "Bearer") : null;
        JSONObject user = jwt == null ? null : users.get(jwt.getSubject());
        return enabled(user) ? user : null;
    }

    /**
     * Keycloak (no version) gives the user's claims (the User-Name and Cyberix-* attributes);
     * RTK 1.0 gives the link arrays (id_app_CLIENT) at the top level, 2.0 under link_identifiers.
     */
    private void userInfo(HttpExchange ex, String version) throws IOException {
        JSONObject user = bearerUser(ex);
        if (user == null) {
            sendJson(ex, 401, new JSONObject().put("error", "invalid_token")
                    .put("error_description", "Token verification failed"));
            return;
        }
        JSONObject info = new JSONObject()
                .put("sub", user.getString("id"))
                .put("preferred_username", user.getString("username"))
                .put("email", user.optString("email", null));
        JSONObject extra = version == null ? user.optJSONObject("claims", new JSONObject())
                : version.equals("2.0") ? new JSONObject().put("link_identifiers", links(user)) : links(user);
        extra.keySet().forEach(key -> info.put(key, extra.get(key)));
        sendJson(ex, 200, info);
    }

    // ---- RTK user-management REST ----

    private void users(HttpExchange ex, String route, String version, String rest, Map<String, String> p)
            throws IOException {
        boolean v2 = version.equals("2.0");
        switch (route) {
            case "POST users/add" -> addUser(ex, new JSONObject(body(ex)), v2);
            case "DELETE users/delete" -> {
                if (users.remove(String.valueOf(rest)) == null) {
                    notFound(ex, "User not found");
                } else {
                    sendJson(ex, 200, new JSONObject());
                }
            }
            case "PUT users/link", "PUT users/unlink" -> {
                JSONObject user = users.get(String.valueOf(rest));
                JSONObject link = new JSONObject(body(ex));
                String clientId = link.getString("client_id");
                String linkId = link.getString("link_id");
                if (user == null) {
                    notFound(ex, "User not found");
                } else if (!clients.has(clientId)) {
                    sendJson(ex, 400, new JSONObject().put("errorMessage", "Unknown client " + clientId));
                } else {
                    JSONObject links = user.optJSONObject("links");
                    if (links == null) {
                        user.put("links", links = new JSONObject());
                    }
                    JSONArray ids = links.optJSONArray(clientId, new JSONArray());
                    int index = ids.toList().indexOf(linkId);
                    if (route.endsWith("unlink") && index < 0) {
                        notFound(ex, "Link not found");
                        return;
                    }
                    if (route.endsWith("unlink")) {
                        ids.remove(index);
                    } else if (index < 0) {
                        ids.put(linkId);
                    }
                    links.put(clientId, ids);
                    sendJson(ex, 200, profile(user, v2));
                }
            }
            case "GET users/by-name" -> sendProfile(ex, byField("username", p.get("username")), v2);
            case "GET users/by-email" -> sendProfile(ex, byField("email", p.get("email")), v2);
            case "GET users/by-param" -> {
                String[] param = rest != null ? rest.split("/", 2) : new String[]{p.get("param_name"), p.get("param_val")};
                JSONArray found = new JSONArray();
                for (JSONObject user : users.values()) {
                    JSONArray ids = links(user).optJSONArray(String.valueOf(param[0]));
                    if (param.length == 2 && ids != null && ids.toList().contains(param[1])) {
                        found.put(profile(user, v2));
                    }
                }
                if (found.isEmpty()) {
                    notFound(ex, "User not found");
                } else {
                    send(ex, 200, "application/json", found.toString());
                }
            }
            default -> sendJson(ex, 405, new JSONObject().put("errorMessage", "Method not allowed"));
        }
    }

    /** 1.0 sends hash, salt, phone and description inside "attributes", 2.0 at the top level. */
    private void addUser(HttpExchange ex, JSONObject body, boolean v2) throws IOException {
        JSONObject fields = v2 ? body : body.optJSONObject("attributes", new JSONObject());
        String username = body.optString("username");
        String email = body.optString("email", null);
        if (username.isEmpty() || !"sha1".equals(fields.optString("hash_type"))) {
            sendJson(ex, 400, new JSONObject().put("errorMessage", "username, hash and hash_type sha1 are required"));
        } else if (byField("username", username) != null) {
            sendJson(ex, 409, new JSONObject().put("errorMessage", "User exists with same username"));
        } else if (email != null && byField("email", email) != null) {
            sendJson(ex, 409, new JSONObject().put("errorMessage", "User exists with same email"));
        } else {
            JSONObject user = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("username", username)
                    .put("email", email)
                    .put("enabled", body.optBoolean("enabled", true))
                    .put("hash", fields.getString("hash"))
                    .put("salt", fields.getString("salt"))
                    .put("phone", fields.optString("phone", null))
                    .put("description", fields.optString("description", null));
            users.put(user.getString("id"), user);
            sendJson(ex, 201, new JSONObject().put("user_id", user.getString("id")));
        }
    }

    private void sendProfile(HttpExchange ex, JSONObject user, boolean v2) throws IOException {
        if (user == null) {
            notFound(ex, "User not found");
        } else {
            sendJson(ex, 200, profile(user, v2));
        }
    }

    /** The links of 1.0 are in "attributes", those of 2.0 in "link_identifiers". */
    private static JSONObject profile(JSONObject user, boolean v2) {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"id", "username", "email", "phone", "description"}) {
            profile.put(key, user.opt(key));
        }
        return profile.put("enabled", enabled(user)).put(v2 ? "link_identifiers" : "attributes", links(user));
    }

    /** The user's links as {"id_app_CLIENT": [login, ...]}. */
    private static JSONObject links(JSONObject user) {
        JSONObject result = new JSONObject();
        JSONObject links = user.optJSONObject("links", new JSONObject());
        links.keySet().forEach(clientId -> result.put("id_app_" + clientId, links.getJSONArray(clientId)));
        return result;
    }

    private JSONObject byField(String field, String value) {
        return users.values().stream()
                .filter(u -> value != null && value.equalsIgnoreCase(u.optString(field, null)))
                .findFirst().orElse(null);
    }

    private static boolean enabled(JSONObject user) {
        return user != null && user.optBoolean("enabled", true);
    }

    /** A data-file user has a plain password; an added user the hex SHA-1 of password + salt. */
    private static boolean passwordMatches(JSONObject user, String password) {
        if (user.has("password")) {
            return user.getString("password").equals(password);
        }
        return user.has("hash") && DigestUtils.sha1Hex(password + user.getString("salt")).equalsIgnoreCase(user.getString("hash"));
    }

    // ---- HTTP helpers ----

    /** Query parameters, and form fields of a form-urlencoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body(ex), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private String newId() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String addQuery(String uri, String query) {
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void tokenError(HttpExchange ex, int status, String error, String description) throws IOException {
        sendJson(ex, status, new JSONObject().put("error", error).put("error_description", description));
    }

    private static void notFound(HttpExchange ex, String message) throws IOException {
        sendJson(ex, 404, new JSONObject().put("errorMessage", message));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void sendHtml(HttpExchange ex, int status, String content) throws IOException {
        send(ex, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SSO</title></head><body>"
                + content + "</body></html>");
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
