// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiParameterArray {
    private List<NbiParameter> parameter;

    public List<NbiParameter> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<>();
        }
        return parameter;
    }
}
