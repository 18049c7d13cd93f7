/*
 * Asks the NBI port for a password link, then opens its path twice. Each opening first passes the
 * request through GetPasswordFilter, then initialises a fresh GetPasswordUI on a new session. The
 * first visit reveals the password after a click. The second visit finds the link used up. A path
 * with extra segments is stopped by the filter with a 404.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.net.URI;

import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.ui.lang.Msg;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

/**
 * A password link opens the page that shows the password once; the next visit only tells to
 * restore the password, and a path with more parts is not found.
 */
class GetPasswordUITest extends AppTestBase {

    @AfterEach
    void endSessions() {
        WiFiCustomerUITest.endSessions();
    }

    /** The link's path through the filter, then the page it leads to. */
    private static GetPasswordUI open(String pathInfo) throws Exception {
        // Context path and path info are both set, so the filter sees a path such as
        // "/getPassword/<token>" relative to the application.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/wifi-cab" + pathInfo);
        request.setContextPath("/wifi-cab");
        request.setPathInfo(pathInfo);
        MockFilterChain chain = new MockFilterChain();
        new GetPasswordFilter().doFilter(request, new MockHttpServletResponse(), chain);
        // The chain records the request only when the filter passes it on, so equality proves the
        // link was accepted.
        assertEquals(request, chain.getRequest());
        WiFiCustomerUITest.openKeptUi();
        GetPasswordUI ui = new GetPasswordUI();
        ui.setSession(VaadinSession.getCurrent());
        UI.setCurrent(ui);
        // The UI is initialised directly with the wrapped request and UI id 1, as Vaadin would do
        // for a new page.
        ui.doInit(new VaadinServletRequest(request, mock(VaadinServletService.class)), 1, null);
        return ui;
    }

    private static String text(UI ui) {
        return String.join("|", findAll(ui, Label.class).stream().map(Label::getValue).toList());
    }

    @Test
    void linkShowsThePasswordOnce() throws Exception {
        NbiCodeResponse link = DataService.systemAction(() -> App.getInstance().getServiceNbiPort()
                .generateWiFiCabPasswordLink("j11-Secret", "http://localhost/wifi-cab"));
        String path = URI.create(link.getResponse()).getPath().substring("/wifi-cab".length());

        GetPasswordUI ui = open(path);
        Button show = find(ui, Button.class);
        assertTrue(show.isVisible());
        show.click();
        // The password appears only after the button is clicked, so it is not on the page before.
        assertTrue(text(ui).contains("j11-Secret"), text(ui));

        // The same path is opened again after the password was shown once.
        GetPasswordUI again = open(path);
        assertFalse(find(again, Button.class).isVisible());
        assertTrue(text(again).contains(Msg.getMessage("GetPasswordLink.use.restore.password")), text(again));

        MockHttpServletRequest longer = new MockHttpServletRequest("GET", "/wifi-cab/getPassword/a/b");
        longer.setPathInfo("/getPassword/a/b");
        MockHttpServletResponse notFound = new MockHttpServletResponse();
        // The filter answers 404 for a path with more parts and does not call the chain.
        new GetPasswordFilter().doFilter(longer, notFound, new MockFilterChain());
        assertEquals(404, notFound.getStatus());
    }
}
