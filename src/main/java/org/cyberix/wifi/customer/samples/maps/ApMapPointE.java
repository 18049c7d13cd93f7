/*
 * Three enum constants, lat, lon and title, declared in that order.
 */
package org.cyberix.wifi.customer.samples.maps;

public enum ApMapPointE {
	lat, lon, title;
}
