// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiUrlFilter {
    private String name;
    private String domain;
    private String accessType;
    private List<NbiTypedStringList> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public List<NbiTypedStringList> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
