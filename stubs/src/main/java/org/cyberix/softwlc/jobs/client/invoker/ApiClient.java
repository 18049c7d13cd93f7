// Stand-in for the job executor client: where the executor service is. Executor queries are answered
// in this JVM (see JobStore); only file downloads go over HTTP, made by the caller itself.
package org.cyberix.softwlc.jobs.client.invoker;

import java.util.Map;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

public class ApiClient {
    private String basePath;

    /**
     * The RestTemplate is dropped here, though the client library makes its calls through it.
     */
    public ApiClient(RestTemplate restTemplate) {
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /** Fills {name} placeholders of an API path. */
    public String expandPath(String path, Map<String, ?> variables) {
        return new UriTemplate(path).expand(variables).toString();
    }
}
