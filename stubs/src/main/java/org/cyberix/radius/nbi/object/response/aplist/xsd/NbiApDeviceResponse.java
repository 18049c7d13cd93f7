// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiApDeviceResponse extends NbiResponse {
    private List<NbiApDeviceItem> nbiApDeviceItems;

    public List<NbiApDeviceItem> getNbiApDeviceItems() {
        if (nbiApDeviceItems == null) {
            nbiApDeviceItems = new ArrayList<>();
        }
        return nbiApDeviceItems;
    }
}
