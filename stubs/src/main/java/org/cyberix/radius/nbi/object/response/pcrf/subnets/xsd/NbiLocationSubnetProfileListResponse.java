// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiLocationSubnetProfileListResponse extends NbiResponse {
    private List<NbiLocationSubnetProfile> service;
    private Long totalAmount;

    public List<NbiLocationSubnetProfile> getService() {
        if (service == null) {
            service = new ArrayList<>();
        }
        return service;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }
}
