// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domaintraffic.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDomainSsidTypeStatisticResponse extends NbiResponse {
    private List<NbiDomainSsidTypeStatisticItem> items;

    public List<NbiDomainSsidTypeStatisticItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
