// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiRadiusUserItemArray {
    private List<NbiRadiusUserItemSingle> item;

    public List<NbiRadiusUserItemSingle> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
