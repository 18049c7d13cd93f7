// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiSetAppsList {
    private List<String> apps;

    public List<String> getApps() {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }
}
