/*
 * Opens the cabinet with a plain HTTP client so a new HTTP session shows up in
 * HttpSessionCollector. Signs in as admin and loads the session panel, which lists that session as
 * a guest. Selects its row and clicks the panel's close button, which ends the session. The new
 * session is told apart from sessions that already existed by taking the difference with a
 * snapshot made before the request.
 */
package org.cyberix.wifi.customer.samples.sessions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.HttpSessionCollector;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;

/**
 * A browser that opened the cabinet is listed among the open sessions (as a guest until it
 * signs in), and closing it ends its HTTP session.
 */
class SessionPanelTest extends AppTestBase {

    @Test
    void openSessionIsListedAndClosed() throws Exception {
        // Copied into a HashSet so that sessions added to the collector afterwards cannot change
        // this snapshot.
        Set<String> before = new HashSet<>(HttpSessionCollector.getSessions().keySet());
        try (CloseableHttpClient browser = HttpClients.createDefault()) {
            // The response is closed at once; only the session that the request creates on the
            // server matters.
            browser.execute(new HttpGet("http://localhost:" + port + "/wifi-cab/")).close();
        }
        // orElseThrow fails the test if the request created no new session.
        String opened = HttpSessionCollector.getSessions().keySet().stream().filter(id -> !before.contains(id))
                .findFirst().orElseThrow();

        signInAdmin();
        SessionPanel panel = new SessionPanel();
        panel.reload();
        SessionGrid grid = find(panel, SessionGrid.class);
        // The grid row is matched through its Vaadin session's HTTP session id, the same id the
        // collector keys its map by.
        SessionItem item = grid.getContainer().getItemIds().stream()
                .filter(s -> opened.equals(s.getVaadinSession().getSession().getId())).findFirst().orElseThrow();
        // The client never signed in, so the user name shown is the localized guest text.
        assertTrue(item.getUsername().equals(Msg.getMessage("SessionsDebugPanel.guest")));

        // The row is selected before the close button is clicked. The button is found by its
        // localized caption rather than by position.
        grid.select(item);
        findAll(panel, Button.class).stream().filter(b -> Msg.getMessage("SessionsDebugPanel.close").equals(b.getCaption()))
                .findFirst().orElseThrow().click();
        // After the close, the collector no longer holds the session id.
        assertFalse(HttpSessionCollector.getSessions().containsKey(opened));
    }
}
