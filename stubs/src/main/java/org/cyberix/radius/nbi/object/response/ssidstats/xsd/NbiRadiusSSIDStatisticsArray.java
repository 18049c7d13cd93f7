// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.ssidstats.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiRadiusSSIDStatisticsArray {
    private List<NbiRadiusSSIDStatisticsItem> item;

    public List<NbiRadiusSSIDStatisticsItem> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
