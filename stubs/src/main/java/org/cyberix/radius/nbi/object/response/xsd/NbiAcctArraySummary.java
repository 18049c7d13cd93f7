// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAcctArraySummary {
    private List<NbiAcct> acct;
    private NbiAcct summary;
    private Long totalCount;

    public List<NbiAcct> getAcct() {
        if (acct == null) {
            acct = new ArrayList<>();
        }
        return acct;
    }

    public NbiAcct getSummary() {
        return summary;
    }

    public void setSummary(NbiAcct summary) {
        this.summary = summary;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
