// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiRadiusItemGraphArray {
    private List<NbiRadiusItemGraphSingle> item;

    public List<NbiRadiusItemGraphSingle> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
