// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiUrlFilterResponse extends NbiResponse {
    private NbiUrlFilter filter;

    public NbiUrlFilter getFilter() {
        return filter;
    }

    public void setFilter(NbiUrlFilter filter) {
        this.filter = filter;
    }
}
