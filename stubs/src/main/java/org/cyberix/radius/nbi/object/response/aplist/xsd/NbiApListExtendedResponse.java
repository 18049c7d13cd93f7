// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.aplist.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiApListExtendedResponse extends NbiResponse {
    private NbiApInfoArray infos;
    private Integer totalCount;

    public NbiApInfoArray getInfos() {
        return infos;
    }

    public void setInfos(NbiApInfoArray infos) {
        this.infos = infos;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
