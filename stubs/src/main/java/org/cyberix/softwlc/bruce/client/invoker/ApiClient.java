// Stand-in for the report scheduler client: where the scheduler service is.
package org.cyberix.softwlc.bruce.client.invoker;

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
