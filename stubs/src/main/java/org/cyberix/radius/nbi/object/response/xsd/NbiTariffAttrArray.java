// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;

public class NbiTariffAttrArray {
    private List<NbiTariffAttr> attrs;

    public List<NbiTariffAttr> getAttrs() {
        if (attrs == null) {
            attrs = new ArrayList<>();
        }
        return attrs;
    }
}
