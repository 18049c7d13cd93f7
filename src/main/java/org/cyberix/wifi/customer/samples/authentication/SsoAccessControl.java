/*
 * Signs a user in by single sign-on: it prepares the SSO and PCRF ports, loads the client record
 * by login, and fills in its session data. It then drops duplicate sessions, stores the user as
 * the current user and logs the authorization.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;

import java.util.Date;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.ClientDataService;
import org.cyberix.wifi.customer.samples.data.Action;

public class SsoAccessControl extends BasicAccessControl {

    @Override
    public void signIn(final String username, final String password) throws CyberixException {
        CyberixAuth.createSsoNbiPort(username);
        CyberixAuth.checkAndCreatePcrfPort();
        UserInfo ssoUserInfo = ClientDataService.getInstance().getClientByName(username);
        // A login with no client record is rejected with code 301 before any session state
        // changes.
        if (ssoUserInfo == null) {
            throw new CyberixException(301, "Failed to auth: " + username + "; "
                    + "User not found.");
        }
        ssoUserInfo.setLogin(username);
        Log.FILE.info("Auth user username = " + username);
        // Page.getCurrent() is null outside a request, so the client address is left unset there.
        if (Page.getCurrent() != null)
            ssoUserInfo.setIp(Page.getCurrent().getWebBrowser().getAddress());
        ssoUserInfo.setId(username);
        ssoUserInfo.setDate(new Date());
        ssoUserInfo.setSsoUser(true);
        // Duplicates are removed before CurrentUser.set so the new session is the one that stays.
        UserValidation.removeDuplicateSessions(ssoUserInfo);
        CurrentUser.set(ssoUserInfo);
        CommonLogger.getInstance().log(ssoUserInfo, Action.AUTHORIZE,
                Msg.getMessage("authentication.autorizationSso.description", true));
    }

}
