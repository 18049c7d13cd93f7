/*
 * Supplies the current UserInfo through a single no-argument method.
 */
package org.cyberix.wifi.customer.samples.authentication;

@FunctionalInterface
public interface CurrentUserProvider {

	UserInfo get();
}
