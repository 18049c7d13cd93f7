// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: a map's view
// has moved to a new centre.
package org.vaadin.addon.leaflet;

import com.vaadin.ui.Component;

import org.vaadin.addon.leaflet.shared.Point;

public class LeafletMoveEndEvent extends Component.Event {

    private final Point center;

    public LeafletMoveEndEvent(LMap source, Point center) {
        super(source);
        this.center = center;
    }

    public Point getCenter() {
        return center;
    }
}
