// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.scripts.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiScriptStepResponse extends NbiResponse {
    private List<NbiScriptStep> step;

    public List<NbiScriptStep> getStep() {
        if (step == null) {
            step = new ArrayList<>();
        }
        return step;
    }
}
