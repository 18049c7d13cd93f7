/*
 * The two kinds of voucher label: one based on the domain and one based on the SSID.
 */
package org.cyberix.wifi.customer.printing.vouchers;

public enum LabelType {
    DOMAIN,
    SSID
}
