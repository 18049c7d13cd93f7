// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.statistics.xsd.AcctStats;

public class NbiApStatsEntry {
    private NbiNameDomain ap;
    private AcctStats stats;

    public NbiNameDomain getAp() {
        return ap;
    }

    public void setAp(NbiNameDomain ap) {
        this.ap = ap;
    }

    public AcctStats getStats() {
        return stats;
    }

    public void setStats(AcctStats stats) {
        this.stats = stats;
    }
}
