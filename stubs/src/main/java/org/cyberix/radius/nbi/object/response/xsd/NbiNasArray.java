// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiNasArray {
    private List<NbiNas> nas;

    public List<NbiNas> getNas() {
        if (nas == null) {
            nas = new ArrayList<>();
        }
        return nas;
    }
}
