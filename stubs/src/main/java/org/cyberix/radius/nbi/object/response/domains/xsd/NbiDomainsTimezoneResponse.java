// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domains.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDomainsTimezoneResponse extends NbiResponse {
    private List<NbiDomainTimezone> array;

    public List<NbiDomainTimezone> getArray() {
        if (array == null) {
            array = new ArrayList<>();
        }
        return array;
    }
}
