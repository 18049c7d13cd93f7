// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiCodeTariffWithBrasHashResponse extends NbiResponse {
    private List<NbiSingleTariffWithBrasAttrs> array;
    private Integer hash;

    public List<NbiSingleTariffWithBrasAttrs> getArray() {
        if (array == null) {
            array = new ArrayList<>();
        }
        return array;
    }

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }
}
