/*
 * Process-wide static holder for an HTTP scheme string, null until setHttpScheme is first called.
 */
package org.cyberix.wifi.customer;

public final class Par {
    private Par() {
    }

    private static String httpScheme = null;
    public static String getHttpScheme() {
        return httpScheme;
    }

    public static void setHttpScheme(final String _httpScheme) {
        httpScheme = _httpScheme;
    }

}
