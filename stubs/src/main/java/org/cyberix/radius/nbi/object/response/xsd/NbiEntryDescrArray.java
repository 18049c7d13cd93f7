// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiEntryDescrArray {
    private List<NbiEntryDescr> entry;

    public List<NbiEntryDescr> getEntry() {
        if (entry == null) {
            entry = new ArrayList<>();
        }
        return entry;
    }
}
