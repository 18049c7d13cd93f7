/*
 * Fronts the SSO REST API with one object that checks the configuration and picks the client for
 * the configured server version. Every public method forwards to that client unchanged, so results
 * and errors come straight from it. Each instance owns its client's HTTP connection, so callers
 * should use it in try-with-resources or call close when done.
 */
package org.cyberix.wifi.customer.tools;

import java.util.Optional;
import java.util.Set;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.SSORestBase;
import org.cyberix.wifi.customer.tools.sso.SSORestVersionOne;
import org.cyberix.wifi.customer.tools.sso.SSORestVersionTwo;
import org.json.JSONObject;

public class SsoManager implements AutoCloseable {

    /**
     * Chosen once in the constructor and never replaced, so every call on one manager goes to the
     * same server version.
     */
    private final SSORestBase ssoImplementationVersion;
    private final SSOConfiguration ssoConfiguration = SSOConfiguration.getInstance();

    /**
     * Throws a MessageException listing the invalid parameters before any client is built, so no
     * HTTP client is created for a bad configuration.
     */
    public SsoManager() throws CyberixException {
        if(!ssoConfiguration.isConfigurationValid()) {
            throw new MessageException(Msg.getMessage("view.client.sso.initialize.error",
                    ssoConfiguration.getInvalidParametersList().toString()));
        }
        // Only the exact string "2.0" selects version two; any other value, such as "1.0", falls
        // back to version one.
        if (ssoConfiguration.getServerVersion().equals("2.0")) {
            ssoImplementationVersion = new SSORestVersionTwo();
        } else {
            ssoImplementationVersion = new SSORestVersionOne();
        }
    }

    /**
     * Closing the manager closes the underlying HTTP client, so the manager must not be used
     * afterwards.
     */
    @Override
    public void close() {
        ssoImplementationVersion.close();
    }

    public Result<HttpResponseHolder, Throwable> getUserByName(String login) {
        return ssoImplementationVersion.getUserByName(login);
    }

    public Result<HttpResponseHolder, Throwable> addUser(UserInfo user) {
        return ssoImplementationVersion.addUser(user);
    }

    public Result<HttpResponseHolder, Throwable> addUserParam(String login, String ssoUID) {
        return ssoImplementationVersion.addUserParam(login, ssoUID);
    }

    public Result<HttpResponseHolder, Throwable> getUserInfo(String accessToken) {
        return ssoImplementationVersion.getUserInfo(accessToken);
    }

    public Result<Set<String>, Throwable> getUserProfileLinks(JSONObject userProfile) {
        return ssoImplementationVersion.getUserProfileLinks(userProfile);
    }

    public Optional<String> getUserProfileName(JSONObject userProfile) {
        return ssoImplementationVersion.getUserProfileName(userProfile);
    }

    public Result<HttpResponseHolder, Throwable> getToken(String authenticationCode) {
        return ssoImplementationVersion.getToken(authenticationCode);
    }

    public Result<String, Throwable> getAuthUri() {
        return ssoImplementationVersion.getAuthUri();
    }

    public Result<String, Throwable> getLogoutUri() {
        return ssoImplementationVersion.getLogoutUri();
    }

    public Result<HttpResponseHolder, Throwable> delUser(String ssoUID) {
        return ssoImplementationVersion.delUser(ssoUID);
    }

    public Result<HttpResponseHolder, Throwable> delUserParam(String ssoUID, String username) {
        return ssoImplementationVersion.delUserParam(ssoUID, username);
    }

    public Result<HttpResponseHolder, Throwable> getUserByParam(String username) {
        return ssoImplementationVersion.getUserByParam(username);
    }

    public Result<HttpResponseHolder, Throwable> getUserByEmail(String email) {
        return ssoImplementationVersion.getUserByEmail(email);
    }
}
