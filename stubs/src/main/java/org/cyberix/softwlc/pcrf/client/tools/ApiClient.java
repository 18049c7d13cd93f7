// Stand-in for the PCRF REST client: where the PCRF REST API is.
package org.cyberix.softwlc.pcrf.client.tools;

public class ApiClient {
    private String basePath;
    private String username;
    private String password;

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
