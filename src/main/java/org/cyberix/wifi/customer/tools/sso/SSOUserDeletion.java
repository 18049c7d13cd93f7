/*
 * Deletes a user's SSO data and reports the outcome as a Result.
 */
package org.cyberix.wifi.customer.tools.sso;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;

public interface SSOUserDeletion {
    Result<HttpResponseHolder, Throwable> deleteUser(UserInfo user);
}
