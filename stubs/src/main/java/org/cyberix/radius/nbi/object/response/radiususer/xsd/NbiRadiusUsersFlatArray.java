// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.radiususer.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiRadiusUsersFlatArray {
    private List<NbiRadiusUserFlat> items;

    public List<NbiRadiusUserFlat> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
