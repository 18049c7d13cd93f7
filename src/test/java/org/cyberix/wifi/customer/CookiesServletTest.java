package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.views.GoPortalView;
import org.cyberix.wifi.customer.standin.portal.PortalStandIn;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.util.CurrentInstance;

/**
 * The portal constructor menu entry opens /portal/open, whose page is Portal.html
 * with the portal's and the cabinet's addresses; the page's answer from the portal makes the
 * cabinet sign the user in to the portal constructor and hand back a one-time link that opens the
 * user's portal session. With no answer from the portal the page gets an error.
 */
class CookiesServletTest extends AppTestBase {

    private static String portal;
    private String urlBefore;
    private String localUrlBefore;

    @BeforeAll
    static void startPortal() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PortalStandIn.main(new String[] {String.valueOf(port), "admin:admin"});
        portal = "http://127.0.0.1:" + port + "/epadmin/";
    }

    @AfterEach
    void portalBack() {
        App.getInstance().getSettings().set(Setting.PORTAL_URL.getKey(), urlBefore);
        App.getInstance().getSettings().set(Setting.PORTAL_LOCAL_URL.getKey(), localUrlBefore);
        // This clears the request made current in openPortalEntry, so later tests see no stale
        // request.
        CurrentInstance.set(VaadinRequest.class, null);
    }

    /** The menu entry as the admin clicks it, in a request of the cabinet's page at localhost. */
    private MockHttpSession openPortalEntry() throws Exception {
        signInAdmin();
        // The current settings are saved before they are changed, so portalBack can put them back.
        urlBefore = App.getInstance().getSettings().get(Setting.PORTAL_URL);
        localUrlBefore = App.getInstance().getSettings().get(Setting.PORTAL_LOCAL_URL);
        App.getInstance().getSettings().set(Setting.PORTAL_URL.getKey(), portal.substring(0, portal.length() - 1));
        App.getInstance().getSettings().set(Setting.PORTAL_LOCAL_URL.getKey(), "");
        MockHttpServletRequest pageRequest = new MockHttpServletRequest("POST", "/wifi-cab/UIDL/");
        pageRequest.setServerName("localhost");
        pageRequest.setServerPort(port);
        CurrentInstance.set(VaadinRequest.class, new VaadinServletRequest(pageRequest, mock(VaadinServletService.class)));
        // The view runs with the mock request current, as it would during the click's request.
        new GoPortalView().beforeViewChange();

        MockHttpSession httpSession = new MockHttpSession();
        // Vaadin stores a session under its class name plus the servlet name. Under that key the
        // servlet finds the signed-in session.
        httpSession.setAttribute("com.vaadin.server.VaadinSession.vaadinServlet", VaadinSession.getCurrent());
        return httpSession;
    }

    private static MockHttpServletResponse call(String method, MockHttpSession session, String body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/wifi-cab/portal/open");
        request.setSession(session);
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A new servlet is built for every call, so anything that must survive between GET and
        // POST lives in the shared HTTP session.
        CookiesServlet servlet = new CookiesServlet(App.getInstance());
        if (method.equals("GET")) {
            servlet.doGet(request, response);
        } else {
            servlet.doPost(request, response);
        }
        return response;
    }

    @Test
    void portalEntryOpensTheUsersPortalSession() throws Exception {
        MockHttpSession session = openPortalEntry();
        String page = call("GET", session, "").getContentAsString();
        // The quotes are part of the match, so the address must appear as a complete quoted string
        // in the page.
        assertTrue(page.contains("\"" + portal + "isloggedin.htm?login=admin\""), page);
        assertTrue(page.contains("\"http://localhost:" + port + "/wifi-cab/portal/open\""), page);

        // An answer saying the user is not authenticated makes the cabinet reply with a redirect
        // link instead of an error.
        JSONObject answer = new JSONObject(call("POST", session, "{\"result\":{\"authenticated\":false}}").getContentAsString());
        String link = answer.getString("redirect");
        assertTrue(link.startsWith(portal + "getsession.htm?uuid="), link);

        // The cookie store keeps the portal's session cookie across the redirects the client
        // follows. The final page is then served to the signed-in session.
        BasicCookieStore cookies = new BasicCookieStore();
        try (CloseableHttpClient browser = HttpClients.custom().setDefaultCookieStore(cookies).build();
             CloseableHttpResponse opened = browser.execute(new HttpGet(link))) {
            assertEquals(200, opened.getStatusLine().getStatusCode());
            assertTrue(EntityUtils.toString(opened.getEntity()).contains("signed in as admin"));
        }
    }

    @Test
    void noAnswerFromThePortalGivesAnError() throws Exception {
        MockHttpSession session = openPortalEntry();
        // An empty JSON answer carries no result, and the cabinet replies with the localised "not
        // set up" error.
        JSONObject answer = new JSONObject(call("POST", session, "{}").getContentAsString());
        assertEquals(Msg.getMessage("authentication.portal.addnotsetup"), answer.getString("error"));
    }
}
