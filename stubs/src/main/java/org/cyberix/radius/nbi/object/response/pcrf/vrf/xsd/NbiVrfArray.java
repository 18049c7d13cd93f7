// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiVrfArray {
    private List<NbiVrf> vrfs;

    public List<NbiVrf> getVrfs() {
        if (vrfs == null) {
            vrfs = new ArrayList<>();
        }
        return vrfs;
    }
}
