// Stand-in for the PCRF REST client: where the PCRF REST API is.
package org.cyberix.softwlc.pcrf.client.tools;

public class ApiClient {
    private String basePath;

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }
}
