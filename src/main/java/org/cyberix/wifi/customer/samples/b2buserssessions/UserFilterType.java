/*
 * Filter choices: by login, by MAC address, or no user filter.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

public enum UserFilterType {
    username, mac, all;
}
