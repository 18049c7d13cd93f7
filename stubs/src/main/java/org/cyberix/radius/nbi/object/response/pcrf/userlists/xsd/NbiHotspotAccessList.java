// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;

public class NbiHotspotAccessList {
    private String name;
    private String domain;
    private String listType;
    private NbiStringList idList;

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

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public NbiStringList getIdList() {
        return idList;
    }

    public void setIdList(NbiStringList idList) {
        this.idList = idList;
    }
}
