// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAuthAttrArray {
    private List<NbiAuthAttr> attr;

    public List<NbiAuthAttr> getAttr() {
        if (attr == null) {
            attr = new ArrayList<>();
        }
        return attr;
    }
}
