// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiRadiusUserMacExpiresInfoArray {
    private List<NbiRadiusUserMacExpiresInfo> item;

    public List<NbiRadiusUserMacExpiresInfo> getItem() {
        if (item == null) {
            item = new ArrayList<>();
        }
        return item;
    }
}
