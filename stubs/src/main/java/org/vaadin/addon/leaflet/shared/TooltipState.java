// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: how a marker's
// tooltip shows.
package org.vaadin.addon.leaflet.shared;

import java.io.Serializable;

public class TooltipState implements Serializable {

    public boolean permanent;
    public double opacity = 0.9;
}
