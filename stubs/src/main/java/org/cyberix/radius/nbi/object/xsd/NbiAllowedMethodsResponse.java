// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiAllowedMethodsResponse extends NbiResponse {
    private List<NbiAllowedMethod> allowedMethods;

    public List<NbiAllowedMethod> getAllowedMethods() {
        if (allowedMethods == null) {
            allowedMethods = new ArrayList<>();
        }
        return allowedMethods;
    }
}
