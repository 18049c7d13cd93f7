/*
 * Runs StaticContentFilter on mock requests for a theme file under /VAADIN in the context /cab,
 * and reads whether each request passed or was sent to the context root. run builds one request
 * with or without a session and a Referer header, passes it through an empty filter chain and
 * returns the response.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Static content under /VAADIN passes only with a session and a Referer inside the context.
 */
class StaticContentFilterTest {

    private MockHttpServletResponse run(boolean session, String referer) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/cab/VAADIN/themes/x.css");
        request.setContextPath("/cab");
        // getSession(true) creates the session the filter looks for; without this call the request
        // has none.
        if (session) {
            request.getSession(true);
        }
        if (referer != null) {
            request.addHeader(StaticContentFilter.REFERER_HEADER, referer);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new StaticContentFilter().doFilter(request, response, new MockFilterChain());
        return response;
    }

    @Test
    void passesOnlyWithSessionAndRefererInContext() throws Exception {
        // A null redirect URL means the filter passed the request on, while every refusal
        // redirects to the context path; the last case has a space, so the Referer isn't a valid
        // URI, and it is refused like a foreign one.
        assertNull(run(true, "http://host/cab/").getRedirectedUrl());
        assertEquals("/cab", run(false, "http://host/cab/").getRedirectedUrl());
        assertEquals("/cab", run(true, "http://host/other/").getRedirectedUrl());
        assertEquals("/cab", run(true, null).getRedirectedUrl());
        assertEquals("/cab", run(true, "http://host/ bad").getRedirectedUrl());
    }
}
