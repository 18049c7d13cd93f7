/*
 * Generic single-result callback; unlike java.util.concurrent.Callable, call() declares no checked
 * exceptions.
 */
package org.cyberix.wifi.customer;

public interface NBICallable<V> {
	public V call();
}
