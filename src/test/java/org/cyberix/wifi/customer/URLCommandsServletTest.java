/*
 * Tests the password-restore link against the running program. A system user is created, a restore
 * hash is stored for it, and the link is followed with plain HTTP GETs that must each redirect.
 * The mailed password is taken from the test outbox and proven by signing in, and the
 * first-time-login mark and the cleared hash show the link's other effects. Sessions that the
 * helpers open are ended after each test.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.exceptions.UserException;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.FirstTimeLoginRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordD;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordRepository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The restore link sets a new six-character password, mails it and asks for a change at the
 * next login; a wrong or used hash only redirects with error 404.
 */
class URLCommandsServletTest extends AppTestBase {

    @AfterEach
    void endSessions() {
        WiFiCustomerUITest.endSessions();
    }

    /**
     * The JDK client doesn't follow redirects by default, so the 302 itself arrives and its
     * Location holds the result of the link.
     */
    private String follow(String query) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/wifi-cab/restorePassword/?" + query)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, response.statusCode());
        return response.headers().firstValue("Location").orElseThrow();
    }

    @Test
    void restoreLinkSetsAndMailsANewPassword() throws Exception {
        // nanoTime makes the login unique, so repeated runs against the same database don't
        // collide.
        String login = "j11link" + System.nanoTime();
        WiFiCustomerUITest.createSystemUser(login, "old123", login + "@example.com", "79001112200");
        RestorePasswordRepository restore = SpringApplicationContextProvider.getBean(RestorePasswordRepository.class);
        restore.set(new RestorePasswordD(login, "hash" + login, new Date()));
        // snmp.enabled is on only while the links are followed, and finally resets it so later
        // tests run with it off.
        App.getInstance().getSettings().set("snmp.enabled", "true");
        try {
            // The order matters: the wrong hash is refused first, the right one works once, and
            // the same hash a second time is refused because it was used.
            assertTrue(follow("login=" + login + "&type=email&hash=wrong").endsWith("/wifi-cab?error=404"));
            assertTrue(follow("login=" + login + "&type=email&hash=hash" + login).endsWith("/wifi-cab?type=email"));
            assertTrue(follow("login=" + login + "&type=email&hash=hash" + login).endsWith("/wifi-cab?error=404"));
        } finally {
            App.getInstance().getSettings().set("snmp.enabled", "false");
        }
        // Earlier tests may have mailed others, so reduce((a, b) -> b) keeps the last mail sent to
        // this user's address.
        String mail = Outbox.get().emails().stream().filter(m -> m.address().equals(login + "@example.com"))
                .reduce((a, b) -> b).orElseThrow().body();
        // The new password is the last word of the body; for example, a body ending in " a1b2c3"
        // gives "a1b2c3", six characters.
        String password = mail.substring(mail.lastIndexOf(' ') + 1);
        assertEquals(6, password.length(), mail);

        // Each sign-in attempt runs in a newly opened and kept UI: the old password must now be
        // refused, the mailed one accepted.
        WiFiCustomerUITest.openKeptUi();
        assertThrows(UserException.class, () -> new BasicAccessControl().signIn(login, "old123"));
        WiFiCustomerUITest.openKeptUi();
        new BasicAccessControl().signIn(login, password);
        assertTrue(SpringApplicationContextProvider.getBean(FirstTimeLoginRepository.class).contains(login));
        // The hash is cleared once used, which is why the second follow above was refused.
        assertNull(restore.get(login).getHash());
    }
}
