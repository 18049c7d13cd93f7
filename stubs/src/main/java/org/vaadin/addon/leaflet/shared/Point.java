// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: a point
// by latitude and longitude in degrees.
package org.vaadin.addon.leaflet.shared;

import java.io.Serializable;

public class Point implements Serializable {

    private final double lat;
    private final double lon;

    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return lat + ", " + lon;
    }
}
