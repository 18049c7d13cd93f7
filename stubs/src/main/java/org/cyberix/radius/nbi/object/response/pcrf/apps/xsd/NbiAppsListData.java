// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiAppsListData {
    private List<NbiAppsInfoSimple> appsList;
    private Integer total;

    public List<NbiAppsInfoSimple> getAppsList() {
        if (appsList == null) {
            appsList = new ArrayList<>();
        }
        return appsList;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
