/*
 * Maps the configured SSO server version to the matching deletion strategy and binds it to the
 * given SSORTKAbstract, so each call yields a new SSOUserDeletion that shares that client.
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;

public final class SSOUserDeletionManager {

    private SSOUserDeletionManager() {
    }

    private static final Map<String, Function<SSORTKAbstract, SSOUserDeletion>> IMPLEMENTATION_VERSION = new HashMap<String, Function<SSORTKAbstract, SSOUserDeletion>>() {
        {
            Function<SSORTKAbstract, SSOUserDeletion> versionOne = SSOUserDeletionVersionOne::new;
            Function<SSORTKAbstract, SSOUserDeletion> versionTwo = SSOUserDeletionVersionTwo::new;
            put("1.0", versionOne);
            put("2.0", versionTwo);
        }
    };

    private static final SSOConfiguration CONFIGURATION = SSOConfiguration.getInstance();

    public static SSOUserDeletion getUserDeletion(SSORTKAbstract ssoRTK) {
        // Only "1.0" and "2.0" have entries. The version is read on each call from the
        // configuration captured when the class was loaded.
        return IMPLEMENTATION_VERSION.get(CONFIGURATION.getServerVersion()).apply(ssoRTK);
    }
}
