package org.cyberix.wifi.customer;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebFilter(filterName = "getPasswordFilter",
           urlPatterns = {"/getPassword/*"},
           asyncSupported = true)
public class GetPasswordFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // These Vaadin internal requests skip the path check entirely and are not given a
        // HASH_LINK attribute.
        if (VaadinRequestUtils.isPushRequest(request) || VaadinRequestUtils.isHeartbeatRequest(request) || VaadinRequestUtils.isUIDLRequest(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        String pathInfo = request.getPathInfo();
        // StringTokenizer skips empty segments, and the first segment is discarded. "/x/h" gives
        // hash "h", while "/x" and "/x/h/y" get 404.
        StringTokenizer pathTokenizer = new StringTokenizer(pathInfo, "/");
        pathTokenizer.nextToken();
        if (!pathTokenizer.hasMoreTokens()) {
            response.sendError(404);
            return;
        }
        String hashLink = pathTokenizer.nextToken();
        if (pathTokenizer.hasMoreElements()) {
            response.sendError(404);
            return;
        }
        // The attribute name must match the one GetPasswordUI reads in init.
        request.setAttribute("HASH_LINK", hashLink);
        filterChain.doFilter(servletRequest, servletResponse);
    }

}
