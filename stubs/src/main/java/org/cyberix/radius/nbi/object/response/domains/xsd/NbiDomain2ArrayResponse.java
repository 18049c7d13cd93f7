// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.domains.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiDomain2ArrayResponse extends NbiResponse {
    private List<NbiDomain2> array;
    private Integer hash;

    public List<NbiDomain2> getArray() {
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
