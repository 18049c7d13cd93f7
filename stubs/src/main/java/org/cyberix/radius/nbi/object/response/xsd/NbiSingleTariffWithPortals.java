// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiSingleTariffWithPortals extends NbiSingleTariff {
    private NbiNameArray portals;

    public NbiNameArray getPortals() {
        return portals;
    }

    public void setPortals(NbiNameArray portals) {
        this.portals = portals;
    }
}
