/*
 * Holds the PCRF northbound REST clients for one Vaadin session. The constructor builds one
 * ApiClient with the base URL and credentials and shares it between a RadiusApi and a ServiceApi.
 * set stores the instance as a session attribute under the session lock, and get reads it back.
 */
package org.cyberix.wifi.customer.samples.pcrf;

import com.vaadin.server.VaadinSession;

import java.io.Serializable;

import org.cyberix.softwlc.pcrf.client.api.RadiusApi;
import org.cyberix.softwlc.pcrf.client.api.ServiceApi;
import org.cyberix.softwlc.pcrf.client.tools.ApiClient;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.PcrfLangLabel;

public class PcrfNbiPort implements Serializable {
    private static final String PCRF_NBI_PORT_ATTRIBUTE_KEY = PcrfNbiPort.class.getCanonicalName();

    /**
     * These fields are transient, so the clients are not written out when the session is
     * serialized.
     */
    private final transient RadiusApi radiusApi;
    private final transient ServiceApi serviceApi;

    public static PcrfNbiPort get() throws CyberixException {
        PcrfNbiPort userPort = (PcrfNbiPort) VaadinSession.getCurrent().getAttribute(PCRF_NBI_PORT_ATTRIBUTE_KEY);
        if (userPort == null) {
            // Raised with code 301 when set was never called for this session, so a port must be
            // stored before any API use.
            throw new CyberixException(301, PcrfLangLabel.PcrfNbiAccesNotConfigured.getName());
        }
        return userPort;
    }

    public static void set(PcrfNbiPort userPort) {
        try {
            VaadinSession.getCurrent().getLockInstance().lock();
            VaadinSession.getCurrent().setAttribute(PCRF_NBI_PORT_ATTRIBUTE_KEY, userPort);
        } finally {
            VaadinSession.getCurrent().getLockInstance().unlock();
        }
    }

    public PcrfNbiPort(String apiUrl, String username, String password) {
        ApiClient apiClient = new ApiClient()
                .setBasePath(apiUrl);
        apiClient.setUsername(username);
        apiClient.setPassword(password);
        this.radiusApi = new RadiusApi(apiClient);
        this.serviceApi = new ServiceApi(apiClient);
    }

    public RadiusApi getRadiusApi() {
        return radiusApi;
    }

    public ServiceApi getServiceApi() {
        return serviceApi;
    }

}
