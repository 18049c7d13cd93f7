package org.cyberix.wifi.customer;

/**
 * Theme style names.
 *
 */
public final class CyberixTheme {

    /** Empty error indicator. */
    public static final String NONE_ERROR_INDICATOR = "none-errorindicator";
    /** Overflow Y always. */
    public static final String OVERFLOW_Y_ALWAYS = "overflow-y-always";

    /** Private constructor. */
    private CyberixTheme() { }
}
