// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeNameDescrResponse extends NbiResponse {
    private NbiDomainArray response;

    public NbiDomainArray getResponse() {
        return response;
    }

    public void setResponse(NbiDomainArray response) {
        this.response = response;
    }
}
