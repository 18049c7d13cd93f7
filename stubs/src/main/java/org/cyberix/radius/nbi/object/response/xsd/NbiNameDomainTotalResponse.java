// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiNameDomainTotalResponse extends NbiResponse {
    private List<NbiNameDomain> items;
    private Long total;

    public List<NbiNameDomain> getItems() {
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
