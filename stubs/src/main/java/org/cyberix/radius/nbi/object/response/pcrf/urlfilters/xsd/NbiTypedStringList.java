// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiTypedStringList {
    private String type;
    private List<String> str;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getStr() {
        if (str == null) {
            str = new ArrayList<>();
        }
        return str;
    }
}
