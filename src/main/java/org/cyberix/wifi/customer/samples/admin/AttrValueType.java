/*
 * Enumerates the kinds of value an attribute can hold, as bare constants.
 */
package org.cyberix.wifi.customer.samples.admin;

public enum AttrValueType {
    integer,
    string,
    boolAllow,
    bool,
    domain,
    tab
}
