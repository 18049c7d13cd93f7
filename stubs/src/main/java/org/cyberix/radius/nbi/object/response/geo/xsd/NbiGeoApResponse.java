// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.geo.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiGeoApResponse extends NbiResponse {
    private List<NbiGeoAp> objects;
    private NbiGeoAp total;

    public List<NbiGeoAp> getObjects() {
        if (objects == null) {
            objects = new ArrayList<>();
        }
        return objects;
    }

    public NbiGeoAp getTotal() {
        return total;
    }

    public void setTotal(NbiGeoAp total) {
        this.total = total;
    }
}
