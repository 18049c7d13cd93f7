// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAuthUserArray {
    private List<NbiAuthUser> attr;

    public List<NbiAuthUser> getAttr() {
        if (attr == null) {
            attr = new ArrayList<>();
        }
        return attr;
    }
}
