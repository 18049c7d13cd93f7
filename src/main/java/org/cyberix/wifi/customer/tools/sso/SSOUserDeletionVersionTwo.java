/*
 * Version-two deletion: it keeps the lookup and traversal of version one but only unbinds the
 * login from each profile.
 */
package org.cyberix.wifi.customer.tools.sso;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.SsoManager;
import org.json.JSONObject;

class SSOUserDeletionVersionTwo extends SSOUserDeletionVersionOne {

    SSOUserDeletionVersionTwo(SsoManager ssoManager) {
        super(ssoManager);
    }

    @Override
    protected Result<HttpResponseHolder, Throwable> processUserDeletion(String username, JSONObject userProfile) {
        String ssoUID = userProfile.getString("id");
        Log.L.debug(() -> "Deleting user param for id: " + ssoUID + ", username: " + username);
        return ssoManager.delUserParam(ssoUID, username);
    }
}
