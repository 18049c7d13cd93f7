/*
 * Version 2.0 deletion reuses the lookup and loop of SSOUserDeletionVersionOne, but for each
 * profile it finds it only removes this login's parameter value and never deletes the SSO user,
 * whatever other bindings the profile has.
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.json.JSONObject;

class SSOUserDeletionVersionTwo extends SSOUserDeletionVersionOne {

    SSOUserDeletionVersionTwo(SSORTKAbstract ssoRTK) {
        super(ssoRTK);
    }

    @Override
    protected Result<HttpResponseHolder, Throwable> processUserDeletion(String username, JSONObject userProfile) {
        String ssoUID = userProfile.getString("id");
        Log.L.debug(() -> "Deleting user param for id: " + ssoUID + ", username: " + username);
        return ssoRTK.delUserParam(ssoUID, username);
    }
}
