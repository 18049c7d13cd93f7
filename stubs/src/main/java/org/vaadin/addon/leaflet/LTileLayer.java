// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: the layer of
// map tiles, kept by the map as given; the map shows the attribution of the active ones.
package org.vaadin.addon.leaflet;

import java.io.Serializable;

public class LTileLayer implements Serializable {

    private String url;
    String attributionString;
    boolean active;
    private String[] subDomains;

    /** A URL template such as "https://{s}.tile.example/{z}/{x}/{y}.png". */
    public void setUrl(String url) {
        // Only stored; no tiles load here, whereas Leaflet fetches tiles by this template.
        this.url = url;
    }

    public void setAttributionString(String attributionString) {
        this.attributionString = attributionString;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSubDomains(String... subDomains) {
        this.subDomains = subDomains;
    }
}
