// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiApStatisticsResponse extends NbiResponse {
    private List<NbiApStatsEntry> stats;

    public List<NbiApStatsEntry> getStats() {
        if (stats == null) {
            stats = new ArrayList<>();
        }
        return stats;
    }
}
