// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiGraphItemResponse extends NbiResponse {
    private NbiRadiusItemGraphArray array;

    public NbiRadiusItemGraphArray getArray() {
        return array;
    }

    public void setArray(NbiRadiusItemGraphArray array) {
        this.array = array;
    }
}
