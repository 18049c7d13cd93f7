// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiDisconnectSessionResponse extends NbiResponse {
    private Integer disconnectedSessionsCount;
    private Integer allSessionsCount;
    private Integer removedMacsCount;

    public Integer getDisconnectedSessionsCount() {
        return disconnectedSessionsCount;
    }

    public void setDisconnectedSessionsCount(Integer disconnectedSessionsCount) {
        this.disconnectedSessionsCount = disconnectedSessionsCount;
    }

    public Integer getAllSessionsCount() {
        return allSessionsCount;
    }

    public void setAllSessionsCount(Integer allSessionsCount) {
        this.allSessionsCount = allSessionsCount;
    }

    public Integer getRemovedMacsCount() {
        return removedMacsCount;
    }

    public void setRemovedMacsCount(Integer removedMacsCount) {
        this.removedMacsCount = removedMacsCount;
    }
}
