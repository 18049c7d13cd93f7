// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.ems.aplist.xsd;

public class NbiDomainFilter {
    private String name;
    private boolean nested;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getNested() {
        return nested;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }
}
