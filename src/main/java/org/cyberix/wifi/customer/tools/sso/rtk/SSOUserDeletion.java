package org.cyberix.wifi.customer.tools.sso.rtk;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;

/**
 * Interface for deleting user from RTK service
 */
public interface SSOUserDeletion {

    /**
     * Delete user from RTK service, using its param and value
     *
     * @param userInfo {@link UserInfo}
     * @return {@link HttpResponseHolder} on success or {@link Throwable} on fail
     */
    Result<HttpResponseHolder, Throwable> deleteUser(UserInfo userInfo);

}
