/*
 * Value-returning task whose call may throw NgwException, usable as a lambda.
 */
package org.cyberix.wifi.customer.email;

import org.cyberix.softwlc.notification.exception.NgwException;

@FunctionalInterface
public interface NgwCallable<V> {

    V call() throws NgwException;
}
