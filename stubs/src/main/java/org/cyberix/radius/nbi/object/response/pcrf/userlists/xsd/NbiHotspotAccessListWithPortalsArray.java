// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiHotspotAccessListWithPortalsArray {
    private List<NbiHotspotAccessListWithPortals> nbiHotspotAccessListWithPortals;

    public List<NbiHotspotAccessListWithPortals> getNbiHotspotAccessListWithPortals() {
        if (nbiHotspotAccessListWithPortals == null) {
            nbiHotspotAccessListWithPortals = new ArrayList<>();
        }
        return nbiHotspotAccessListWithPortals;
    }
}
