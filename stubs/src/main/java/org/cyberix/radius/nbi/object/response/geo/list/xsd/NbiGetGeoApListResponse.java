// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.geo.list.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiGetGeoApListResponse extends NbiResponse {
    private NbiGeoApListPortion portion;
    private Long total;

    public NbiGeoApListPortion getPortion() {
        return portion;
    }

    public void setPortion(NbiGeoApListPortion portion) {
        this.portion = portion;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
