/*
 * Lower and upper bounds for the shaper rate values used by fields and hints.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

public interface ShaperCons {
    int MIN = 64;
    int MAX = 10_000_000;
}
