// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAuthRolePrioArray {
    private List<NbiAuthRolePrio> rolePrio;

    public List<NbiAuthRolePrio> getRolePrio() {
        if (rolePrio == null) {
            rolePrio = new ArrayList<>();
        }
        return rolePrio;
    }
}
