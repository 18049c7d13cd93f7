// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: the area a
// map shows, by its south-west and north-east corners.
package org.vaadin.addon.leaflet.shared;

import java.io.Serializable;

public class Bounds implements Serializable {

    private final Point southWest;
    private final Point northEast;

    public Bounds(Point southWest, Point northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /** Parses "southWestLon,southWestLat,northEastLon,northEastLat", as toString writes it. */
    public Bounds(String bounds) {
        String[] parts = bounds.split(",");
        southWest = new Point(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
        northEast = new Point(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[2].trim()));
    }

    public double getSouthWestLat() {
        return southWest.getLat();
    }

    public double getSouthWestLon() {
        return southWest.getLon();
    }

    public double getNorthEastLat() {
        return northEast.getLat();
    }

    public double getNorthEastLon() {
        return northEast.getLon();
    }

    @Override
    public String toString() {
        return getSouthWestLon() + "," + getSouthWestLat() + "," + getNorthEastLon() + "," + getNorthEastLat();
    }
}
