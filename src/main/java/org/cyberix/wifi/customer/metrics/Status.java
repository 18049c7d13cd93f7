/*
 * Outcome values whose name() becomes the value of the status tag on SSO counters.
 */
package org.cyberix.wifi.customer.metrics;

public enum Status {

    success,
    failed,
    unknown
}
