/*
 * Picks the user-deletion strategy that matches the configured SSO server version and binds it to
 * the given manager.
 */
package org.cyberix.wifi.customer.tools.sso;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.cyberix.wifi.customer.tools.SsoManager;

public final class SSOUserDeletionManager {
    private SSOUserDeletionManager() {
    }

    /**
     * Maps the exact server version strings "1.0" and "2.0" to constructors; any other version
     * gets null from the map, and apply then throws a NullPointerException.
     */
    private static final Map<String, Function<SsoManager, SSOUserDeletion>> IMPLEMENTATION_VERSION =
            new HashMap<String, Function<SsoManager, SSOUserDeletion>>() {{
                Function<SsoManager, SSOUserDeletion> versionOne =
        SSOUserDeletionVersionOne::new;
                Function<SsoManager, SSOUserDeletion> versionTwo =
        SSOUserDeletionVersionTwo::new;
                put("1.0", versionOne);
                put("2.0", versionTwo);
            }};

    private static final SSOConfiguration CONFIGURATION = SSOConfiguration.getInstance();

    /**
     * A new deletion object is made on every call, so it shares nothing with earlier calls except
     * the manager passed in.
     */
    public static SSOUserDeletion getUserDeletion(SsoManager ssoManager) {
        return IMPLEMENTATION_VERSION.get(CONFIGURATION.getServerVersion()).apply(ssoManager);
    }
}
