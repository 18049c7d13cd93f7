// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: how a marker's
// popup shows.
package org.vaadin.addon.leaflet.shared;

import java.io.Serializable;

public class PopupState implements Serializable {

    public boolean closeButton = true;
    public boolean zoomAnimation = true;
    public int maxWidth = 300;
}
