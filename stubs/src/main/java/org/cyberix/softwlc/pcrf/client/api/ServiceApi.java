// Stand-in for the PCRF REST client: the service API (the program calls none of its operations).
package org.cyberix.softwlc.pcrf.client.api;

import org.cyberix.softwlc.pcrf.client.tools.ApiClient;

public class ServiceApi {

    public ServiceApi(ApiClient apiClient) {
    }
}
