// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.service.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomainArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiCodeServicesHashResponse extends NbiResponse {
    private Integer hash;
    private NbiNameDomainArray services;

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }

    public NbiNameDomainArray getServices() {
        return services;
    }

    public void setServices(NbiNameDomainArray services) {
        this.services = services;
    }
}
