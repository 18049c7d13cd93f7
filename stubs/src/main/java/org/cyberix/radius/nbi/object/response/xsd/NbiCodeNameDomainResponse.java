// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeNameDomainResponse extends NbiResponse {
    private NbiNameDomainArray response;

    public NbiNameDomainArray getResponse() {
        return response;
    }

    public void setResponse(NbiNameDomainArray response) {
        this.response = response;
    }
}
