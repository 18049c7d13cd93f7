/*
 * Shared constants: the theme favicon path, a default secret, durations in seconds (14 × 86400 =
 * 1209600) and a session attribute name.
 */
package org.cyberix.wifi.customer;

/**
 *  Constants file for CabGui 
 */
public interface Cons {
    String FAVICON_PATH = "/VAADIN/themes/wificustomertheme/favicon.ico";
    String DEFAULT_SECRET = "<DEFAULT_SECRET>";
    Integer DURATION_SEC_TWO_WEEK = 1209600;
    Integer DURATION_SEC_TWO_HOUR = 7200; // 60 sec * 60 * 2 hours
    String HASH_LINK_ATTR = "HASH_LINK";
}
