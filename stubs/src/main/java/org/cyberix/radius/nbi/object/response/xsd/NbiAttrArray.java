// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAttrArray {
    private List<NbiAttr> attr;

    public List<NbiAttr> getAttr() {
        if (attr == null) {
            attr = new ArrayList<>();
        }
        return attr;
    }
}
