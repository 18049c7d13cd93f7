package org.cyberix.wifi.customer.samples.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.ui.exceptions.UserException;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

/**
 * 5.1: the program starts, the NBI stand-in's admin signs in; a wrong password or an empty login
 * is refused and leaves the session without a user.
 */
class LoginTest extends AppTestBase {

    @Test
    void startsAndServesTheLoginPage() {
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
        assertTrue(CurrentUser.get().isEmpty());
        assertThrows(UserException.class, () -> signIn("", "admin"));
        assertTrue(CurrentUser.get().isEmpty());
    }
}
