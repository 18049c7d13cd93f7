/*
 * Plays a browser through the RTK single sign-on link flow. A user with no cabinet link signs in,
 * and the UI must show SsoCreateLinkView and publish ssoutil.js. The token and return address are
 * pulled from the script call in the UI's response and posted with a cabinet account's login to
 * the SSO's link endpoint. The browser then follows the logout redirect and signs in again, ending
 * on MainScreen as that account.
 */
package org.cyberix.wifi.customer.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.wifi.customer.SsoTestBase;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;
import org.junit.jupiter.api.Test;

import com.vaadin.server.VaadinSession;

/**
 * An RTK user without a link to a cabinet account gets the link view; its form (ssoutil.js)
 * links the user to a cabinet account at the SSO, which sends the browser to the session's logout;
 * signed in again, the user reaches the main screen as that account.
 */
class SsoCreateLinkViewTest extends SsoTestBase {

    /**
     * Captures the last two arguments of the linkLkWitUl call: group 1 is the token, group 2 the
     * address the SSO returns to.
     */
    private static final Pattern SCRIPT = Pattern.compile("linkLkWitUl\\(\"ssoModalId\", \"lk_wifi\", \"([^\"]+)\", \"([^\"]+)\"\\)");

    @Test
    void unlinkedUserLinksACabinetAccountAndSignsInAsIt() throws Exception {
        ssoOn("rtk");
        // the cabinet's accounts are in the SSO with their passwords, as the cabinet puts them there
        try (SSORTKAbstract sso = SSORTKAbstract.getInstance()) {
            // try-with-resources closes the SSO client right after the account is added.
            assertTrue(sso.addUser(new UserInfo("admin", "superusers", List.of(Tools.createAttr("Cleartext-Password", ":=", "admin")))).isOk());
        }
        try (Browser browser = new Browser()) {
            assertEquals(app("/sso"), ssoSignIn(browser, "petrov", "petrov_pw").location());
            String uidl = openVaadinUi(browser, "/sso/").body();
            assertInstanceOf(SsoCreateLinkView.class, enterUi(browser).getContent());
            // Releases the current VaadinSession lock before the browser makes more requests.
            VaadinSession.getCurrent().unlock();
            assertTrue(uidl.contains("published:///ssoutil.js"), uidl);
            assertTrue(browser.get(app("/sso/APP/PUBLISHED/ssoutil.js")).body().contains("function linkLkWitUl("));
            // Backslashes are dropped first because the call sits escaped inside the response,
            // while the pattern expects plain quotes.
            Matcher script = SCRIPT.matcher(uidl.replace("\\", ""));
            assertTrue(script.find(), uidl);
            assertTrue(script.group(2).startsWith(app("/sso/logout?session_id=")), script.group(2));

            // what the form of ssoutil.js posts to the SSO
            Browser.Response linked = browser.post(standIn("/link"), "client_id", "lk_wifi", "token", script.group(1),
                    "redirect_uri", script.group(2), "login", "admin", "password", "admin");
            // A successful link answers with a redirect to the given return address.
            assertEquals(script.group(2), linked.location());
            Browser.Response logout = browser.get(linked.location());
            // The logout redirects onward, and that next step leads back to the sign-in start.
            assertEquals(app("/sso"), browser.get(logout.location()).location());

            // The same user signing in now maps to the linked account, so the UI shows MainScreen.
            assertEquals(app("/sso"), ssoSignIn(browser, "petrov", "petrov_pw").location());
            openVaadinUi(browser, "/sso/");
            assertInstanceOf(MainScreen.class, enterUi(browser).getContent());
            assertEquals("admin", CurrentUser.get().getLogin());
        }
    }
}
