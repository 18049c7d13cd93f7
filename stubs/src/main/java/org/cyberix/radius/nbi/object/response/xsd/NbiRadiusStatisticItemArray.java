// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiRadiusStatisticItemArray {
    private Long time;
    private NbiRadiusItemGraphArray item;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public NbiRadiusItemGraphArray getItem() {
        return item;
    }

    public void setItem(NbiRadiusItemGraphArray item) {
        this.item = item;
    }
}
