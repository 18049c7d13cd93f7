package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.metrics.sso.SsoMetrics;
import org.cyberix.wifi.customer.standin.sso.SsoStandIn;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.jetty.JettyWebServer;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

/**
 * Base of the SSO job tests: an SSO stand-in of this test class on a free port, and, while a test
 * runs, the program's SSO settings (the sso.* keys of config-sso/system.xml in the running
 * program's system config, the SSOConfiguration read from them, the sign-in flow that the /sso
 * servlet builds at start-up when SSO is on) pointed at it. A Browser walks the sign-in as a web
 * browser does.
 */
public abstract class SsoTestBase extends AppTestBase {

    private static int ssoPort;

    @Autowired
    private ServletWebServerApplicationContext context;

    /**
     * A copy of the system config taken by ssoOn; while it is non-null, ssoOff knows there is
     * something to undo.
     */
    private Properties savedConfig;
    /**
     * The Vaadin session that enterUi locked; ssoOff unlocks it so later requests of that session
     * aren't blocked.
     */
    private VaadinSession entered;
    /**
     * The value each SSOConfiguration field had before its first overwrite in the current test.
     */
    private final Map<Field, Object> savedSso = new HashMap<>();

    @BeforeAll
    static void startSsoStandIn() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            ssoPort = socket.getLocalPort();
        }
        SsoStandIn.main(new String[]{String.valueOf(ssoPort)});
    }

    /**
     * Turns SSO on with the vendor ("rtk", protocol 2.0, or "keycloak"), as a start with config-sso/
     * does; settings are more keys and values of system.xml.
     */
    protected void ssoOn(String vendor, String... settings) throws Exception {
        // The clone is taken before any change, so ssoOff can restore exactly the earlier
        // contents.
        Properties config = systemConfig();
        savedConfig = (Properties) config.clone();
        Properties sso = new Properties();
        try (InputStream in = Files.newInputStream(Path.of("config-sso/system.xml"))) {
            sso.loadFromXML(in);
        }
        // Only the sso.* keys come from the file; all other settings of the running program stay
        // as they are.
        sso.stringPropertyNames().stream().filter(k -> k.startsWith("sso.")).forEach(k -> config.setProperty(k, sso.getProperty(k)));
        config.setProperty("sso.auth.server.port", String.valueOf(ssoPort));
        config.setProperty("sso.rest.server.port", String.valueOf(ssoPort));
        config.setProperty("sso.redirectUri", app("/sso"));
        config.setProperty("sso.rest.protocol.provider", vendor);
        // Settings come as key, value pairs and override everything set above, including the
        // redirect URI; for example ("sso.localauth.enabled", "false") is one pair, and an odd
        // count fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            config.setProperty(settings[i], settings[i + 1]);
        }
        // A new SSOConfiguration made through its private constructor reads the keys just changed;
        // its fields are then copied into the existing singleton instead of replacing it.
        Constructor<SSOConfiguration> constructor = SSOConfiguration.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        copySsoConfiguration(constructor.newInstance());
        // The flow is created after the configuration is updated, given the metrics bean and then
        // put into the servlet's private flow field.
        SSOAuthCodeAbstract flow = SSOAuthCodeAbstract.getInstance();
        flow.setSsoMetrics(context.getBean(SsoMetrics.class));
        ssoServletField().set(ssoServlet(), flow);
    }

    @AfterEach
    void ssoOff() throws Exception {
        // Unlocks only if this thread holds the lock; a Vaadin session left locked by enterUi
        // would block its later requests.
        if (entered != null && entered.hasLock()) {
            entered.unlock();
        }
        entered = null;
        if (savedConfig != null) {
            // Clearing before putAll also removes the keys that ssoOn added and that weren't there
            // before.
            systemConfig().clear();
            systemConfig().putAll(savedConfig);
            // Puts back each field's value from before the first copy of this test.
            savedSso.forEach((field, value) -> {
                try {
                    field.set(SSOConfiguration.getInstance(), value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            ((SSOAuthCodeAbstract) ssoServletField().get(ssoServlet())).close();
            ssoServletField().set(ssoServlet(), null);
            savedConfig = null;
        }
    }

    /** Writes the settings of the given configuration into the program's SSOConfiguration singleton. */
    private void copySsoConfiguration(SSOConfiguration from) throws IllegalAccessException {
        // Only instance fields are copied; static fields are left alone.
        for (Field field : SSOConfiguration.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // putIfAbsent keeps the first saved value, so calling ssoOn twice in one test
                // still lets ssoOff restore the values from before the test.
                savedSso.putIfAbsent(field, field.get(SSOConfiguration.getInstance()));
                field.set(SSOConfiguration.getInstance(), field.get(from));
            }
        }
    }

    private static Properties systemConfig() throws Exception {
        // Reads the private prop field of the program's SystemConfig, so changes go into the same
        // Properties object the program consults.
        Field prop = SystemConfig.class.getDeclaredField("prop");
        prop.setAccessible(true);
        return (Properties) prop.get(App.getInstance().getSystemConfig());
    }

    private Object ssoServlet() {
        // The servlet instance registered under this bean name; ssoOn and ssoOff change its flow
        // field directly.
        return ((ServletRegistrationBean<?>) context.getBean("WiFiCustomerSsoServlet")).getServlet();
    }

    private static Field ssoServletField() throws NoSuchFieldException {
        Field field = WiFiCustomerSsoServlet.class.getDeclaredField("ssoAuthCodeFlow");
        field.setAccessible(true);
        return field;
    }

    /** URL of the program, path from the context path on. */
    protected String app(String path) {
        return "http://localhost:" + port + "/wifi-cab" + path;
    }

    protected static String standIn(String path) {
        return "http://127.0.0.1:" + ssoPort + path;
    }

    /** Signs in at the stand-in's form (reached by /sso) and brings the code back to /sso; the program's answer. */
    protected Browser.Response ssoSignIn(Browser browser, String username, String password) throws Exception {
        Browser.Response toIdp = browser.get(app("/sso"));
        assertEquals(302, toIdp.status(), toIdp.body());
        // Step two loads the sign-in form; step three posts the credentials to the same URL and
        // must get a redirect that carries the code back to the program.
        assertEquals(200, browser.get(toIdp.location()).status());
        Browser.Response withCode = browser.post(toIdp.location(), "username", username, "password", password);
        assertEquals(302, withCode.status(), withCode.body());
        // Step four follows that redirect; the program's answer is returned without checks, for
        // the caller to assert.
        return browser.get(withCode.location());
    }

    /** Starts the Vaadin UI of the servlet path ("/sso/" or "/local_auth/") as the page's script does; the UIDL answer. */
    protected Browser.Response openVaadinUi(Browser browser, String servletPath) throws Exception {
        String url = app(servletPath);
        // Loading the page creates the HTTP session that the following UIDL post joins through its
        // cookie.
        assertEquals(200, browser.get(url).status());
        // The form fields of a Vaadin bootstrap request with v-browserDetails; the nanoTime window
        // name makes every call open a new window.
        return browser.post(url + "?v-browserDetails=1", "theme", "wificustomertheme", "v-appId", "wificab",
                "v-sh", "1080", "v-sw", "1920", "v-cw", "1900", "v-ch", "1000", "v-vw", "1900", "v-vh", "1000",
                "v-curdate", String.valueOf(System.currentTimeMillis()), "v-tzo", "0", "v-dstd", "0", "v-rtzo", "0",
                "v-dston", "false", "v-tzid", "UTC", "v-loc", url, "v-wn", "window-" + System.nanoTime());
    }

    /** The program's HTTP session of the browser, or null when it has none (or it ended). */
    protected HttpSession httpSession(Browser browser) {
        // Looks the cookie's session id up in Jetty's session handler; getId strips the worker
        // part that Jetty appends to the cookie value. Sessions that are gone or invalid count as
        // none, so after a logout this returns null.
        SessionHandler handler = ((JettyWebServer) context.getWebServer()).getServer().getChildHandlerByClass(SessionHandler.class);
        return browser.cookies.getCookies().stream().filter(c -> c.getName().equals("JSESSIONID"))
                .map(c -> handler.getSession(handler.getSessionIdManager().getId(c.getValue())))
                .filter(s -> s != null && s.isValid()).findFirst().orElse(null);
    }

    /** The UI of the browser's Vaadin session, made current on this thread with the session locked (as in a request). */
    protected UI enterUi(Browser browser) {
        // Takes the first Vaadin session and its first UI, so the browser must have opened one
        // through openVaadinUi; if there is none, next() throws NoSuchElementException.
        VaadinSession session = VaadinSession.getAllSessions(httpSession(browser)).iterator().next();
        // Locks as a request would, so the test can read and change components; ssoOff releases
        // the lock through the entered field.
        session.lock();
        entered = session;
        VaadinSession.setCurrent(session);
        UI ui = session.getUIs().iterator().next();
        UI.setCurrent(ui);
        return ui;
    }

    /** A web browser: keeps cookies, doesn't follow redirects. */
    public static final class Browser implements AutoCloseable {

        /**
         * location is null when the answer has no Location header, and body is "" when it has no
         * entity.
         */
        public record Response(int status, String location, String body) {
        }

        /**
         * Package-visible so httpSession can read the JSESSIONID cookie.
         */
        final CookieStore cookies = new BasicCookieStore();
        /**
         * Redirects are not followed, so every 302 and its Location reach the test.
         */
        private final CloseableHttpClient client =
                HttpClients.custom().setDefaultCookieStore(cookies).disableRedirectHandling().build();

        public Response get(String url) throws Exception {
            return send(new HttpGet(url));
        }

        /** POST of a form; fields are name, value, name, value, ... */
        public Response post(String url, String... fields) throws Exception {
            HttpPost post = new HttpPost(url);
            List<NameValuePair> form = new ArrayList<>();
            // Fields are taken in name, value pairs as in ssoOn; an odd count fails with
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < fields.length; i += 2) {
                form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
            return send(post);
        }

        private Response send(HttpRequestBase request) throws Exception {
            // The body is read inside try-with-resources because closing the response releases its
            // connection.
            try (CloseableHttpResponse response = client.execute(request)) {
                String location = response.getFirstHeader("Location") == null ? null : response.getFirstHeader("Location").getValue();
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                return new Response(response.getStatusLine().getStatusCode(), location, body);
            }
        }

        @Override
        public void close() throws Exception {
            client.close();
        }
    }
}
