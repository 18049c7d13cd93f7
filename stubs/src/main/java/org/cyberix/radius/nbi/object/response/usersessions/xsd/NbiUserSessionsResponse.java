// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.usersessions.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiUserSessionsResponse extends NbiResponse {
    private List<NbiUserSession> items;
    private Long total;

    public List<NbiUserSession> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
