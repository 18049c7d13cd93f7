// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: the coordinate
// reference system a map's tiles use.
package org.vaadin.addon.leaflet.shared;

public enum Crs {
    /** Web Mercator, used by most tile servers. */
    EPSG3857,
    /** Elliptical Mercator. */
    EPSG3395
}
