/*
 * Drives Keycloak single sign-on end to end through the SsoTestBase helpers. A browser signs in,
 * the Vaadin UI under /sso/ is opened and entered, and the test then reads the signed-in user, the
 * HTTP session's sso_token attribute and its SSO_INSTANCE flow object. The flow's private token
 * fields are read and overwritten by reflection through field and set. This forces an expired
 * token and a refused refresh, which the next NBI lookup through ClientDataService must then
 * handle.
 */
package org.cyberix.wifi.customer.samples.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.cyberix.wifi.customer.SsoTestBase;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.admin.ClientDataService;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.junit.jupiter.api.Test;

/**
 * With Keycloak, the SSO user gets the cabinet login, role and domains of its claims and
 * reaches the main screen; an NBI call refreshes an expired token, a refused refresh ends the
 * session; each sign-in keeps its own tokens.
 */
class SsoKeycloakAccessControlTest extends SsoTestBase {

    @Test
    void userSignsInWithTheLoginRoleAndDomainsOfItsClaims() throws Exception {
        ssoOn("keycloak");
        try (Browser browser = new Browser()) {
            // A successful sign-in answers with a location back to the application's /sso path
            // rather than with a page.
            assertEquals(app("/sso"), ssoSignIn(browser, "ivanov", "ivanov_pw").location());
            openVaadinUi(browser, "/sso/");
            assertInstanceOf(MainScreen.class, enterUi(browser).getContent());
            // CurrentUser is read only after enterUi has run, so the order sign-in, open, enter
            // must be kept.
            UserInfo user = CurrentUser.get();
            // The expected login is admin although a different name signed in, so the cabinet
            // login comes from the claims and not from the Keycloak user name.
            assertEquals("admin", user.getLogin());
            assertEquals("superusers", user.getRole());
            assertEquals(Set.of("root"), user.getDomains());
            assertTrue(user.isSSOuser());
        }
        // without the cabinet's claims (User-Name, role, domains, time zone) the servlet refuses the user
        try (Browser browser = new Browser()) {
            // Any status of 400 or above counts as refusal, and a refused sign-in must leave no
            // sso_token in the session.
            assertTrue(ssoSignIn(browser, "petrov", "petrov_pw").status() >= 400);
            assertNull(httpSession(browser).getAttribute("sso_token"));
        }
    }

    @Test
    void nbiCallRefreshesAnExpiredTokenAndARefusedRefreshEndsTheSession() throws Exception {
        ssoOn("keycloak");
        try (Browser browser = new Browser()) {
            ssoSignIn(browser, "ivanov", "ivanov_pw");
            openVaadinUi(browser, "/sso/");
            enterUi(browser);
            // The flow is cast to the abstract base because field and set look up fields declared
            // on that class.
            SSOAuthCodeAbstract flow = (SSOAuthCodeAbstract) httpSession(browser).getAttribute("SSO_INSTANCE");
            Object token = field(flow, "accessToken");
            set(flow, "expiresAt", Instant.now());
            // Setting expiresAt to the current instant makes the token expired at this call, so
            // the lookup must refresh it first: afterwards the flow is no longer expired and holds
            // a different access token.
            assertEquals("admin", ClientDataService.getInstance().getClientByName("admin").getLogin());
            assertFalse(flow.isAccessTokenExpired());
            assertNotEquals(token, field(flow, "accessToken"));

            set(flow, "refreshToken", "forged");
            set(flow, "expiresAt", Instant.now());
            // With a refresh token the server never issued, the refresh fails, the lookup throws
            // and the HTTP session is gone, so httpSession returns null.
            assertThrows(Exception.class, () -> ClientDataService.getInstance().getClientByName("admin"));
            assertNull(httpSession(browser));
        }
    }

    @Test
    void eachSignInKeepsItsOwnTokens() throws Exception {
        ssoOn("keycloak");
        // The same credentials in two browsers give two HTTP sessions, and each session's
        // sso_token must equal the access token of its own flow.
        try (Browser first = new Browser(); Browser second = new Browser()) {
            ssoSignIn(first, "ivanov", "ivanov_pw");
            ssoSignIn(second, "ivanov", "ivanov_pw");
            for (Browser browser : List.of(first, second)) {
                HttpSession session = httpSession(browser);
                assertEquals(session.getAttribute("sso_token"), field(session.getAttribute("SSO_INSTANCE"), "accessToken"));
            }
        }
    }

    /**
     * getDeclaredField finds only fields declared on SSOAuthCodeAbstract itself and throws
     * NoSuchFieldException for any other name, including one declared only on a subclass.
     */
    private static Object field(Object flow, String name) throws Exception {
        Field field = SSOAuthCodeAbstract.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(flow);
    }

    /**
     * The lookup is the same as in field, and Field.set throws IllegalArgumentException if the
     * value does not fit the field's type.
     */
    private static void set(Object flow, String name, Object value) throws Exception {
        Field field = SSOAuthCodeAbstract.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(flow, value);
    }
}
