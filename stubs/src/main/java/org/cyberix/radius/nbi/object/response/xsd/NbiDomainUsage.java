// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiDomainUsage extends NbiResponse {
    private List<String> subDomains;
    private List<String> usages;

    public List<String> getSubDomains() {
        if (subDomains == null) {
            subDomains = new ArrayList<>();
        }
        return subDomains;
    }

    public List<String> getUsages() {
        if (usages == null) {
            usages = new ArrayList<>();
        }
        return usages;
    }
}
