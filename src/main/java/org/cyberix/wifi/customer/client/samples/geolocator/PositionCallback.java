/*
 * Callback for a position request: success carries a GeoPosition, while failure carries only an
 * Integer code and no message text.
 */
package org.cyberix.wifi.customer.client.samples.geolocator;

import java.io.Serializable;

/**
 * Answer to a position request: the position, or the browser's error code (1 permission denied,
 * 2 position unavailable, 3 timeout; 0 when the browser has no geolocation).
 */
public interface PositionCallback extends Serializable {

    void onSuccess(GeoPosition position);

    void onFailure(Integer errorCode);
}
