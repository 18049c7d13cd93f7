/*
 * Four plain constants, with no fields or methods of their own.
 */
package org.cyberix.wifi.customer.widget.domains;

public enum DomainGroupID {
    SERVICE_STAT,
    AP_STAT,
    SERVICE_MANAGEMENT,
    ACCESS_RULES

}
