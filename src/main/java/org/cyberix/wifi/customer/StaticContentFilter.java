package org.cyberix.wifi.customer;

import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebFilter(filterName = "staticContentFilter",
        urlPatterns = {"/VAADIN/*", "/APP/*"}
)
public class StaticContentFilter implements Filter {
    public static final String REFERER_HEADER = "Referer";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // The servlet API returns null here when the container does not allow headers to be read.
        Enumeration<String> headers = request.getHeaders(REFERER_HEADER);
        String contextPath = request.getContextPath();

        // Redirect requests for static content when the Referer headers can't be read
        if (headers == null) {
            response.sendRedirect(contextPath);
            return;
        } else {
            // Let the request through only if a session exists
            HttpSession session = request.getSession(false);
            if (session == null) {
                response.sendRedirect(contextPath);
            } else {
                // Additionally we check the Referer path starts with the context path
                if (headers.hasMoreElements()) {
                    String referer = headers.nextElement();
                    URI refURI;
                    try {
                        refURI = URI.create(referer);
                    } catch (IllegalArgumentException e) {
                        refURI = null;
                    }

                    if (refURI == null || !refURI.getPath().startsWith(contextPath)) {
                        response.sendRedirect(contextPath);
                    } else {
                        chain.doFilter(req, res);
                    }
                } else {
                    response.sendRedirect(contextPath);
                }

            }
        }
    }

    @Override
    public void destroy() {
    }
}
