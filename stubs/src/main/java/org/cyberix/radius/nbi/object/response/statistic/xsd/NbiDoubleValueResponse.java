// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.statistic.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDoubleValueResponse extends NbiResponse {
    private Double value;

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
