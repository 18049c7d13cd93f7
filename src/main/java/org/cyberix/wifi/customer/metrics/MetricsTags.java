/*
 * Defines metric tag keys; each constant's name() is used verbatim as the key.
 */
package org.cyberix.wifi.customer.metrics;

public enum MetricsTags {

    status;
}
