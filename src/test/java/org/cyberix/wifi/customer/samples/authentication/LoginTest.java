/*
 * Exercises sign-in through BasicAccessControl, LoginScreen.doLogin and the on-screen form driven
 * by WiFiCustomerUITest helpers, reading the outcome from CurrentUser, the UI's content or the
 * session state. openSession starts a new mock HTTP session and request sets the client address,
 * so failures counted per address add up across sessions. Each test uses its own 10.12.0.x address
 * so counts do not carry from one test to another, and endSessions closes the opened sessions
 * after every test.
 */
package org.cyberix.wifi.customer.samples.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.createSystemUser;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.openCabinet;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.openSession;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.request;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.signInOnScreen;
import static org.cyberix.wifi.customer.WiFiCustomerUITest.typeAndLogin;

import org.cyberix.ui.exceptions.UserException;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.WiFiCustomerUITest;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.client.RestTemplate;

import com.vaadin.server.VaadinSession;

/**
 * The program starts, the NBI stand-in's admin signs in; a wrong password or an empty login
 * is refused and leaves the session without a user. The sign-in rules: captcha after failures, lock
 * per address, the DEMO licence's five seats, one session per login.
 */
class LoginTest extends AppTestBase {

    @Test
    void startsAndServesTheLoginPage() {
        // port is the running server's port; the served page must name the widgetset and the
        // theme.
        String page = new RestTemplate().getForObject("http://localhost:" + port + "/wifi-cab/", String.class);
        assertTrue(page.contains("org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset"), page);
        assertTrue(page.contains("wificustomertheme"), page);
    }

    @Test
    void adminSignsIn() throws Exception {
        signIn("admin", "admin");
        assertEquals("admin", CurrentUser.get().getLogin());
        assertTrue(new BasicAccessControl().isUserSignedIn());
    }

    @Test
    void wrongPasswordAndEmptyLoginAreRefused() {
        assertThrows(UserException.class, () -> signIn("admin", "wrong"));
        // After each refusal the session must hold no user, not a partly signed-in one.
        assertTrue(CurrentUser.get().isEmpty());
        assertThrows(UserException.class, () -> signIn("", "admin"));
        assertTrue(CurrentUser.get().isEmpty());
    }

    @AfterEach
    void endSessions() {
        WiFiCustomerUITest.endSessions();
    }

    @Test
    void captchaAfterFourFailures() {
        openSession();
        request("10.12.0.1");
        WiFiCustomerUI ui = openCabinet();
        CaptchaComponent captcha = find(ui, CaptchaComponent.class);
        // Three wrong passwords leave the captcha hidden; the fourth shows it.
        for (int i = 0; i < 3; i++) {
            typeAndLogin(ui, "admin", "wrong");
        }
        assertFalse(captcha.isVisible());
        typeAndLogin(ui, "admin", "wrong");
        assertTrue(captcha.isVisible());
        // With the captcha shown and unanswered, even the right password signs no one in and the
        // login screen stays.
        typeAndLogin(ui, "admin", "admin");
        assertTrue(CurrentUser.get().isEmpty());
        assertInstanceOf(LoginScreen.class, ui.getContent());
    }

    @Test
    void fiveFailuresLockTheAddress() throws Exception {
        for (int i = 0; i < 5; i++) {
            failSignInFrom("10.12.0.2");
        }
        openSession();
        request("10.12.0.2");
        UserException locked = assertThrows(UserException.class, () -> new BasicAccessControl().signIn("admin", "admin"));
        assertTrue(locked.getMessage().startsWith("Too many failed attempts"), locked.getMessage());
        openSession();
        request("10.12.0.3");
        new BasicAccessControl().signIn("admin", "admin");
        assertEquals("admin", CurrentUser.get().getLogin());
    }

    @Test
    void successfulSignInClearsTheFailures() throws Exception {
        for (int i = 0; i < 4; i++) {
            failSignInFrom("10.12.0.6");
        }
        openSession();
        request("10.12.0.6");
        new BasicAccessControl().signIn("admin", "admin");
        failSignInFrom("10.12.0.6");
        openSession();
        request("10.12.0.6");
        new BasicAccessControl().signIn("admin", "admin");
        assertEquals("admin", CurrentUser.get().getLogin());
    }

    /** Signs in as admin with a wrong password, in a new session from the address. */
    private void failSignInFrom(String address) throws Exception {
        openSession();
        request(address);
        // doLogin returns false on a refused sign-in, and the empty Runnable given to it does
        // nothing.
        assertFalse(LoginScreen.doLogin(new BasicAccessControl(), () -> { }, "admin", "wrong"));
    }

    @Test
    void demoLicenceHasFiveSeats() throws Exception {
        String prefix = "j11seat" + System.nanoTime() + "-";
        for (int i = 1; i <= 5; i++) {
            // Five system users are created; with the admin's seat taken first, only users 1 to 4
            // reach MainScreen and user 5 is turned back to LoginScreen.
            createSystemUser(prefix + i, "seat1234", prefix + i + "@example.com", "79000000000");
        }
        signInOnScreen("10.12.0.4", "admin", "admin");
        for (int i = 1; i <= 4; i++) {
            assertInstanceOf(MainScreen.class, signInOnScreen("10.12.0.4", prefix + i, "seat1234").getContent());
        }
        assertInstanceOf(LoginScreen.class, signInOnScreen("10.12.0.4", prefix + 5, "seat1234").getContent());
        assertTrue(CurrentUser.get().isEmpty());
    }

    @Test
    void signingInAgainClosesTheOldSession() {
        MockHttpSession first = openSession();
        request("10.12.0.5");
        VaadinSession old = VaadinSession.getCurrent();
        typeAndLogin(openCabinet(), "admin", "admin");
        // A second sign-in as admin from another session moves the first VaadinSession to CLOSING
        // and invalidates its HTTP session, while the new one stays signed in.
        signInOnScreen("10.12.0.5", "admin", "admin");
        assertEquals(VaadinSession.State.CLOSING, old.getState());
        assertTrue(first.isInvalid());
        assertEquals("admin", CurrentUser.get().getLogin());
    }
}
