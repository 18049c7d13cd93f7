// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAuthUserArrayResponse extends NbiResponse {
    private NbiAuthUserArray response;
    private Integer size;

    public NbiAuthUserArray getResponse() {
        return response;
    }

    public void setResponse(NbiAuthUserArray response) {
        this.response = response;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
