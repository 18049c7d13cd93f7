// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAppsInfo {
    private String name;
    private String domain;
    private List<NbiApp> apps;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<NbiApp> getApps() {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }
}
