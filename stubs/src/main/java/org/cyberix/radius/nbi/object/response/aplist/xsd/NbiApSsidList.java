// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiApSsidList {
    private List<NbiApSsid> SSIDs;

    public List<NbiApSsid> getSSIDs() {
        if (SSIDs == null) {
            SSIDs = new ArrayList<>();
        }
        return SSIDs;
    }
}
