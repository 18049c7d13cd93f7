/*
 * Default mixin that reports whether the logged-in user may write on the given tab and logs the
 * answer at debug level.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

/**
 * Checking write permission.
 */
public interface WritePermissionCheck {
    default boolean hasWritePermission(TabManId tabManId) {
        // Reads the permission from the session's current user.
        boolean hasWritePermission = CurrentUser.get().isWrite(tabManId);
        Log.L.debug("Is write permission: %s", hasWritePermission);
        return hasWritePermission;
    }
}
