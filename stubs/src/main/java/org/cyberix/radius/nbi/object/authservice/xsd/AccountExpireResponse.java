// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.authservice.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class AccountExpireResponse extends NbiResponse {
    private List<AccountExpireInfo> array;

    public List<AccountExpireInfo> getArray() {
        if (array == null) {
            array = new ArrayList<>();
        }
        return array;
    }
}
