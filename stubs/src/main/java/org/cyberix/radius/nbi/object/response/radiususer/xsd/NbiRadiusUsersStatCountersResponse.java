// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.radiususer.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiRadiusUsersStatCountersResponse extends NbiResponse {
    private NbiRadiusUsersStatCounters response;

    public NbiRadiusUsersStatCounters getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUsersStatCounters response) {
        this.response = response;
    }
}
