// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAccountStatisticsArray {
    private List<NbiAccountStatistics> account;
    private Long totalCount;

    public List<NbiAccountStatistics> getAccount() {
        if (account == null) {
            account = new ArrayList<>();
        }
        return account;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
