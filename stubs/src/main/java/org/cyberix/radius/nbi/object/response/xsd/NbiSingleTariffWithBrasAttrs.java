// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiSingleTariffWithBrasAttrs extends NbiSingleTariff {
    private NbiAttrArray bras;

    public NbiAttrArray getBras() {
        return bras;
    }

    public void setBras(NbiAttrArray bras) {
        this.bras = bras;
    }
}
