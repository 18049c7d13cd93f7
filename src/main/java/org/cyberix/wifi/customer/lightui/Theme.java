/*
 * Holds CSS style name constants for the light UI and cannot be instantiated.
 */
package org.cyberix.wifi.customer.lightui;

/**
 * Используемые css theme строки.
 */
public final class Theme {

    public static final String LIGHT_UI_COMBOXBOX                      = "light-ui-combobox";

    private Theme() {
    }
}
