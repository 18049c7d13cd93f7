// Stand-in for the portal constructor web application under /epadmin/: login form with a CSRF
// token (login.htm, local_auth), form login (auth), one-time hand-off codes (getuuid.htm,
// getsession.htm) and the browser's login check (isloggedin.htm); /metrics for Prometheus' up
// check. Sessions are kept in memory.
package org.cyberix.wifi.customer.standin.portal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * Usage: PortalStandIn [port [login:password ...]]; the port defaults to 9092. The accounts given
 * are the only ones that can log in.
 */
public final class PortalStandIn {

    private static final String BASE = "/epadmin/";
    private static final String COOKIE = "EPSESSION";

    /** A session; login is null until the form login succeeds. */
    private record Session(String csrf, String login) {
    }

    private static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /** One-time hand-off codes: uuid to the login it was handed out for. */
    private static final Map<String, String> UUIDS = new ConcurrentHashMap<>();

    private PortalStandIn() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9092;
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            ACCOUNTS.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, PortalStandIn::handle);
        server.createContext("/metrics", exchange -> {
            try (exchange) {
                send(exchange, 200, "text/plain; version=0.0.4", "portal_constructor_standin_up 1\n");
            }
        });
        server.start();
        System.out.println("Portal constructor stand-in on http://127.0.0.1:" + port + BASE
                + " with " + ACCOUNTS.size() + " accounts");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring(BASE.length());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (!post && !"GET".equals(exchange.getRequestMethod()) || post != name.equals("auth")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String id = sessionId(exchange);
            Session session = id == null ? null : SESSIONS.get(id);
            switch (name) {
                case "" -> {
                    if (session == null || session.login() == null) {
                        redirect(exchange, BASE + "login.htm");
                    } else {
                        send(exchange, 200, "text/html", "<!DOCTYPE html><html><body><p>Portal constructor: signed in as "
                                + escape(session.login()) + "</p></body></html>");
                    }
                }
                case "login.htm", "local_auth" -> loginForm(exchange, session, query.containsKey("error"));
                case "auth" -> auth(exchange, id, session, form(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)));
                case "getuuid.htm" -> {
                    JSONObject answer = new JSONObject();
                    if (session == null || session.login() == null) {
                        answer.put("error", new JSONObject().put("text", "Not logged in to the portal constructor"));
                    } else {
                        String uuid = UUID.randomUUID().toString();
                        UUIDS.put(uuid, session.login());
                        answer.put("result", new JSONObject().put("text", uuid));
                    }
                    send(exchange, 200, "application/json", answer.toString());
                }
                case "getsession.htm" -> {
                    String login = query.get("uuid") == null ? null : UUIDS.remove(query.get("uuid"));
                    if (login == null) {
                        redirect(exchange, BASE + "login.htm?error");
                    } else {
                        setCookie(exchange, newSession(login));
                        redirect(exchange, BASE);
                    }
                }
                case "isloggedin.htm" -> {
                    String origin = exchange.getRequestHeaders().getFirst("Origin");
                    if (origin != null) {
                        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", origin);
                        exchange.getResponseHeaders().set("Access-Control-Allow-Credentials", "true");
                        exchange.getResponseHeaders().set("Vary", "Origin");
                    }
                    boolean authenticated = session != null && session.login() != null
                            && session.login().equals(query.get("login"));
                    send(exchange, 200, "application/json",
                            new JSONObject().put("result", new JSONObject().put("authenticated", authenticated)).toString());
                }
                default -> exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private static void loginForm(HttpExchange exchange, Session session, boolean error) throws IOException {
        if (session == null) {
            session = new Session(UUID.randomUUID().toString(), null);
            String id = UUID.randomUUID().toString();
            SESSIONS.put(id, session);
            setCookie(exchange, id);
        }
        // The hidden _csrf input stays alone on its line: the cabinet finds the token with a pattern.
        send(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><body>\n"
                + (error ? "<p>Wrong login or password</p>\n" : "")
                + "<form method=\"post\" action=\"" + BASE + "auth\">\n"
                + "<input name=\"login\"/> <input type=\"password\" name=\"password\"/>\n"
                + "<input type=\"hidden\" name=\"_csrf\" value=\"" + session.csrf() + "\"/>\n"
                + "<button type=\"submit\">Sign in</button>\n</form>\n</body></html>\n");
    }

    /** Form login: the session must hold the CSRF token sent; success replaces the session id. */
    private static void auth(HttpExchange exchange, String id, Session session, Map<String, String> form) throws IOException {
        if (session == null || !session.csrf().equals(form.get("_csrf"))) {
            send(exchange, 403, "text/plain", "Invalid CSRF token");
            return;
        }
        String password = ACCOUNTS.get(form.get("login"));
        if (password == null || !password.equals(form.get("password"))) {
            redirect(exchange, BASE + "login.htm?error");
            return;
        }
        SESSIONS.remove(id);
        setCookie(exchange, newSession(form.get("login")));
        redirect(exchange, BASE);
    }

    private static String newSession(String login) {
        String id = UUID.randomUUID().toString();
        SESSIONS.put(id, new Session(UUID.randomUUID().toString(), login));
        return id;
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(COOKIE)) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    private static void setCookie(HttpExchange exchange, String id) {
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + BASE + "; HttpOnly");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                result.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
