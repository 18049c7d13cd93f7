// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiUrlFilterSimpleArray {
    private List<NbiUrlFilterSimple> profiles;

    public List<NbiUrlFilterSimple> getProfiles() {
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        return profiles;
    }
}
