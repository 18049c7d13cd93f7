// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiCodeEntryDescrResponse extends NbiResponse {
    private NbiEntryDescrArray response;

    public NbiEntryDescrArray getResponse() {
        return response;
    }

    public void setResponse(NbiEntryDescrArray response) {
        this.response = response;
    }
}
