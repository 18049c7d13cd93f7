// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: listener of a
// map's view having moved.
package org.vaadin.addon.leaflet;

import java.io.Serializable;

public interface LeafletMoveEndListener extends Serializable {

    void onMoveEnd(LeafletMoveEndEvent event);
}
