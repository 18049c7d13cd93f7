/*
 * Signs in through /local_auth/ while SsoTestBase has SSO switched on, and checks where the
 * servlet sends the browser. A posted login redirects back to the same path, and the Vaadin UI
 * then opened there shows the main screen with a user who isn't an SSO user. With SSO off, or with
 * local login disabled, the servlet turns the browser away instead.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.junit.jupiter.api.Test;

/**
 * With SSO on, /local_auth/ takes the cabinet's own login and password to the main screen; it
 * answers 403 while sso.localauth.enabled is off, and sends to the start page while SSO is off.
 */
class WiFiCustomerSsoLocalAuthServletTest extends SsoTestBase {

    @Test
    void localLoginWhileSsoIsOnReachesTheMainScreen() throws Exception {
        ssoOn("rtk");
        try (Browser browser = new Browser()) {
            // The post carries the cabinet's own admin credentials; the answer must redirect to
            // /local_auth/ itself, where the browser then starts the UI.
            Browser.Response posted = browser.post(app("/local_auth/"), "login", "admin", "password", "admin");
            assertEquals(app("/local_auth/"), posted.location());
            openVaadinUi(browser, "/local_auth/");
            assertInstanceOf(MainScreen.class, enterUi(browser).getContent());
            assertEquals("admin", CurrentUser.get().getLogin());
            assertFalse(CurrentUser.get().isSSOuser());
        }
    }

    @Test
    void blockedWithoutLocalAuthAndLeftWithoutSso() throws Exception {
        try (Browser browser = new Browser()) {
            // Before ssoOn the program runs with SSO off, so even a plain GET is sent to the start
            // page.
            assertEquals(app("/"), browser.get(app("/local_auth/")).location());
            ssoOn("rtk", "sso.localauth.enabled", "false");
            // an error answer (403 from the servlet; the program's error page decides what the browser gets)
            Browser.Response blocked = browser.post(app("/local_auth/"), "login", "admin", "password", "admin");
            // Only an error status without a redirect is required; on failure the assertion shows
            // the body.
            assertTrue(blocked.status() >= 400 && blocked.location() == null, blocked.body());
        }
    }
}
