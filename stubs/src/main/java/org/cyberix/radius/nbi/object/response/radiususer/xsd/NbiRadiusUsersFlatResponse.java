// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.radiususer.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiRadiusUsersFlatResponse extends NbiResponse {
    private NbiRadiusUsersFlatArray response;
    private Long totalCount;

    public NbiRadiusUsersFlatArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUsersFlatArray response) {
        this.response = response;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }
}
