// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiApDomainStatisticsArray {
    private List<NbiApDomainStatistics> statistics;

    public List<NbiApDomainStatistics> getStatistics() {
        if (statistics == null) {
            statistics = new ArrayList<>();
        }
        return statistics;
    }
}
