// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: a click on a
// map or on one of its markers (the source).
package org.vaadin.addon.leaflet;

import com.vaadin.ui.Component;

public class LeafletClickEvent extends Component.Event {

    public LeafletClickEvent(Component source) {
        super(source);
    }
}
