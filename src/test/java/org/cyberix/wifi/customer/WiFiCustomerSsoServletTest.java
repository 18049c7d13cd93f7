package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.junit.jupiter.api.Test;

/**
 * Sign-in at the SSO stand-in through /sso (authorization
 * code, token, user info, session), logout through /sso/logout; a refused code or token ends in the
 * servlet's error answer.
 */
class WiFiCustomerSsoServletTest extends SsoTestBase {

    @Test
    void linkedUserSignsInAtTheStandInAndReachesTheMainScreen() throws Exception {
        // a redirect URI with a query of its own goes into the token request encoded
        ssoOn("rtk", "sso.redirectUri", app("/sso?from=sso&lang=en"));
        try (Browser browser = new Browser()) {
            Browser.Response back = ssoSignIn(browser, "ivanov", "ivanov_pw");
            assertEquals(app("/sso"), back.location());
            assertEquals("admin", httpSession(browser).getAttribute("sso_username"));

            openVaadinUi(browser, "/sso/");
            assertInstanceOf(MainScreen.class, enterUi(browser).getContent());
            assertEquals("admin", CurrentUser.get().getLogin());
            assertTrue(CurrentUser.get().isSSOuser());
        }
    }

    @Test
    void refusedCodeOrTokenEndsInTheServletsErrorAnswer() throws Exception {
        ssoOn("rtk");
        try (Browser browser = new Browser()) {
            // the token request is refused (400 invalid_grant): the servlet answers with an error
            assertTrue(browser.get(app("/sso?code=forged")).status() >= 400);
            assertNull(httpSession(browser).getAttribute("sso_token"));
            assertTrue(browser.get(app("/sso")).location().startsWith(standIn("/auth?")));
        }
        // a refused token: the user-info answer (401) reaches the servlet, which answers with its status
        try (SSOAuthCodeAbstract flow = SSOAuthCodeAbstract.getInstance()) {
            // A separate flow from getInstance, closed by try-with-resources, calls the user-info
            // endpoint directly with a token that was never issued.
            assertEquals(401, flow.getUserInfo("forged").unwrap().getStatusLine().getStatusCode());
        }
    }

    @Test
    void logoutEndsTheSessionAndSignsOutAtTheStandIn() throws Exception {
        ssoOn("rtk");
        try (Browser browser = new Browser()) {
            ssoSignIn(browser, "ivanov", "ivanov_pw");
            openVaadinUi(browser, "/sso/");
            Browser.Response logout = browser.get(app("/sso/logout?session_id=" + httpSession(browser).getId()));
            assertTrue(logout.location().startsWith(standIn("/logout?redirect_uri=")), logout.location());
            assertNull(httpSession(browser));

            // Following that redirect brings the browser back to the program's /sso.
            assertEquals(app("/sso"), browser.get(logout.location()).location());
            // signed out at the identity provider too: /sso leads to its sign-in form again
            assertTrue(browser.get(browser.get(app("/sso")).location()).body().contains("id=\"username\""));
        }
    }
}
