// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiNameArray {
    private List<String> name;

    public List<String> getName() {
        if (name == null) {
            name = new ArrayList<>();
        }
        return name;
    }
}
