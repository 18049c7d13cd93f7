// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.service.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiServiceProfile {
    private List<NbiServiceQuota> quota;

    public List<NbiServiceQuota> getQuota() {
        if (quota == null) {
            quota = new ArrayList<>();
        }
        return quota;
    }
}
