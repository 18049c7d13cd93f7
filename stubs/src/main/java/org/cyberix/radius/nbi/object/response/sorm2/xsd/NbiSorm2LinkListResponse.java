// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.sorm2.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiSorm2LinkListResponse extends NbiResponse {
    private List<NbiSorm2ClientProfile> links;

    public List<NbiSorm2ClientProfile> getLinks() {
        if (links == null) {
            links = new ArrayList<>();
        }
        return links;
    }
}
