// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiApInfoArray {
    private List<NbiApInfo> infos;

    public List<NbiApInfo> getInfos() {
        if (infos == null) {
            infos = new ArrayList<>();
        }
        return infos;
    }
}
