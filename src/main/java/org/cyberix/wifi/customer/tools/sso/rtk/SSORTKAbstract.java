/*
 * Defines the SSO user operations whose requests differ by server version, plus a factory that
 * picks the implementation. Each operation returns a Result that holds either the raw
 * HttpResponseHolder or the Throwable that stopped it, so callers test isOk or isErr before
 * unwrapping. The subclasses decide what counts as a valid answer. getInstance reads the
 * configured server version on every call and builds a new object each time.
 * SSOUserDeletionManager wraps such an instance in a deletion strategy that calls getUserByParam,
 * delUserParam and delUser on it.
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import java.util.Optional;
import java.util.Set;

import org.cyberix.wifi.customer.WiFiCustomerSsoServlet;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOAuthCodeAbstract;
import org.json.JSONObject;

/**
 * Parent class for all logic in version specific classes
 * All abstract methods describes logic that differs depending on SSO version
 */
public abstract class SSORTKAbstract extends SSOAuthCodeAbstract {
    /**
     * Returns specific HTTP answer when specified user has SSO parameter
     * Parameter contains LK name
     * Validation of response should be implemented in realization classes
     *
     * @param ssoUid     String, SSO user ID
     * @param parameterVal String, LK name
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> addUserParam(String ssoUid, String parameterVal);

    /**
     * Returns user data using user name
     * Validation of response should be implemented in realization classes
     *
     * @param userName user's name
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> getUserByName(String userName);

    /**
     * Returns user profile using e-mail
     * Validation of response should be implemented in realization classes
     *
     * @param email - Email
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> getUserByEmail(String email);

    /**
     * Returns specific HTTP answer when method try to delete requested value of SSO parameter
     *
     * @param ssoUid     SSO user ID
     * @param parameterVal param value
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> delUserParam(String ssoUid, String parameterVal);

    /**
     * Returns json response
     * Response is list of users that has specific SSO param and its value
     *
     * @param parameterVal param value
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> getUserByParam(String parameterVal);

    /**
     * Returns set of SSO User profile's link names to our service
     *
     * @param userProfile - SSO user profile
     * @return {@link Result} with {@link Set} of {@link String} on succeed or {@link Throwable} on fail
     */
    public abstract Result<Set<String>, Throwable> getUserProfileLinks(JSONObject userProfile);

    /**
     * Returns SSO User profile's name
     *
     * @param userProfile - SSO user profile
     * @return SSO User profile's name or empty {@link Optional}
     */
    public abstract Optional<String> getUserProfileName(JSONObject userProfile);

    /**
     * Creates new user in SSO
     * Validation of response should be implemented in realization classes
     *
     * @param userInfo structure, which includes all necessary data for creation new user
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> addUser(UserInfo userInfo);

    /**
     * Returns result of operation execution
     * Validation of response should be implemented in realization classes
     *
     * @param ssoUid user ID
     * @return {@link Result} with {@link HttpResponseHolder} on succeed or {@link Throwable} on fail
     */
    public abstract Result<HttpResponseHolder, Throwable> delUser(String ssoUid);

    /**
     * A fresh instance is built on every call and nothing is cached, so a changed configured
     * version applies to the next caller. The choice reads the servlet's static SSO_CONFIGURATION,
     * which must already hold a configuration when this runs.
     */
    public static SSORTKAbstract getInstance() {
        // Only the exact string "2.0" selects SSOVersionTwo. "1.0", "2", "2.0 " with a trailing
        // space, or any other value falls back to SSOVersionOne.
        return WiFiCustomerSsoServlet.SSO_CONFIGURATION.getServerVersion().equals("2.0") ?
            new SSOVersionTwo() : new SSOVersionOne();
    }
}
