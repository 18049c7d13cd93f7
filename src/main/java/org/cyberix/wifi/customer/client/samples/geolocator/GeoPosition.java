/*
 * Immutable pair, set in the constructor and read through the getters. It is Serializable, like
 * the PositionCallback that receives it, so it can be held in server state.
 */
package org.cyberix.wifi.customer.client.samples.geolocator;

import java.io.Serializable;

/**
 * Position reported by the browser, in degrees.
 */
public class GeoPosition implements Serializable {
    private final double latitude;
    private final double longitude;

    public GeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
