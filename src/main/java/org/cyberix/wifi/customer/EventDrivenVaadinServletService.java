/*
 * Spring Vaadin servlet service that creates EventDrivenVaadinSession objects in place of plain
 * sessions. When a request carries a non-blank X-Real-IP header, its value is stored on the new
 * session.
 */
package org.cyberix.wifi.customer;

import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.server.SpringVaadinServletService;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;

public class EventDrivenVaadinServletService extends SpringVaadinServletService {

    public EventDrivenVaadinServletService(VaadinServlet servlet,
                                     DeploymentConfiguration deploymentConfiguration,
                                     String serviceUrl) throws ServiceException {
        super(servlet, deploymentConfiguration, serviceUrl);
    }

    @Override
    protected VaadinSession createVaadinSession(VaadinRequest request) {
        EventDrivenVaadinSession eventDrivenVaadinSession = new EventDrivenVaadinSession(this);

        // The header is read only when the session is created. A missing or blank header leaves
        // the attribute unset, so readers must handle its absence.
        String realIpHeader = request.getHeader("X-Real-IP");
        if (StringUtils.isNotBlank(realIpHeader)) {
            eventDrivenVaadinSession.setAttribute("X-Real-IP", realIpHeader);
        }
        return eventDrivenVaadinSession;
    }
}
