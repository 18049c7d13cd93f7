/*
 * Callback given a marker to delete and an updateAps Runnable.
 */
package org.cyberix.wifi.customer.samples.maps;

import org.vaadin.addon.leaflet.LMarker;

public interface ApMapDeleteListener {
	void deleteAp(LMarker marker, Runnable updateAps);
}
