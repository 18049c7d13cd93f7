// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.geo.list.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiGeoApListPortion {
    private List<NbiGeoApListItem> items;

    public List<NbiGeoApListItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
