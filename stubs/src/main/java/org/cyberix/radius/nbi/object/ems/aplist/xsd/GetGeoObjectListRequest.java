// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.ems.aplist.xsd;

import java.util.ArrayList;
import java.util.List;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;

public class GetGeoObjectListRequest {
    private List<NbiDomainFilter> domains;
    private NbiFreeSearchFilter freeSearch;
    private NbiParameterArray params;

    public List<NbiDomainFilter> getDomains() {
        if (domains == null) {
            domains = new ArrayList<>();
        }
        return domains;
    }

    public NbiFreeSearchFilter getFreeSearch() {
        return freeSearch;
    }

    public void setFreeSearch(NbiFreeSearchFilter freeSearch) {
        this.freeSearch = freeSearch;
    }

    public NbiParameterArray getParams() {
        return params;
    }

    public void setParams(NbiParameterArray params) {
        this.params = params;
    }
}
