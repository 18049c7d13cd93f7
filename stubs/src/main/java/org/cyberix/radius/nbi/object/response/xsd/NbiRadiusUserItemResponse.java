// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiRadiusUserItemResponse extends NbiResponse {
    private NbiRadiusUserItemArray response;
    private Long total;

    public NbiRadiusUserItemArray getResponse() {
        return response;
    }

    public void setResponse(NbiRadiusUserItemArray response) {
        this.response = response;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
