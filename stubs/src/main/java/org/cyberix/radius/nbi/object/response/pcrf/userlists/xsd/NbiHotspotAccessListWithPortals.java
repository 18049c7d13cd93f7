// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;

public class NbiHotspotAccessListWithPortals extends NbiHotspotAccessList {
    private NbiStringList portals;

    public NbiStringList getPortals() {
        return portals;
    }

    public void setPortals(NbiStringList portals) {
        this.portals = portals;
    }
}
