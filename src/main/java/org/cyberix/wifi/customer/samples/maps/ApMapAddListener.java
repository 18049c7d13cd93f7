/*
 * Callback receiving an ApMapped point and title to add.
 */
package org.cyberix.wifi.customer.samples.maps;

public interface ApMapAddListener {
	void addAp(ApMapped ap);
}
