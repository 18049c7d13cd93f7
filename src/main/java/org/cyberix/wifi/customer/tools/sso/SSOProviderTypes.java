/*
 * Lowercase vendor names, compared case-insensitively with the configured provider vendor.
 */
package org.cyberix.wifi.customer.tools.sso;

public enum SSOProviderTypes {
    RTK("rtk"),
    KEYCLOAK("keycloak");

    private String name;

    SSOProviderTypes(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
