/*
 * Completes an RTK single sign-on for a user known only by name. The username opens the NBI port
 * and the PCRF port is ensured. The user record, with its role and domains, is fetched from the
 * client data service rather than from session attributes. An unknown name fails with a
 * CyberixException with code 301. On success the record gets the login, client address, id, date
 * and SSO flag; duplicate sessions are removed, it becomes the current user and an RTK audit entry
 * is written.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.ClientDataService;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;

public class SsoRTKAccessControl extends BasicAccessControl {
    @Override
    public void signIn(final String username, final String password) throws CyberixException {
        CyberixAuth.createSsoNbiPort(username);

        CyberixAuth.checkAndCreatePcrfPort();
        UserInfo ssoUserInfo = ClientDataService.getInstance().getClientByName(username);

        if (ssoUserInfo == null) {
            throw new CyberixException(301,
                    "Failed to auth: " + username + "; User not found.");
        }

        ssoUserInfo.setLogin(username);
        Log.FILE.info("Auth user username = " + username);
        // Same address rule as the Keycloak sign-in: X-Real-IP first, then the browser address,
        // else null.
        String ipAddress = null;
        String realIp = (String) VaadinSession.getCurrent().getAttribute("X-Real-IP");
        if (StringUtils.isNotBlank(realIp)) {
            ipAddress = realIp;
        } else if (Page.getCurrent() != null) {
            ipAddress = Page.getCurrent().getWebBrowser().getAddress();
        }
        ssoUserInfo.setIp(ipAddress);
        ssoUserInfo.setId(username);
        ssoUserInfo.setDate(new Date());
        ssoUserInfo.setSsoUser(Boolean.TRUE);
        UserValidation.removeDuplicateSessions(ssoUserInfo);
        CurrentUser.set(ssoUserInfo);
        String msg = Msg.getMessage("authentication.autorization.description", true)
                + "; Role = " + CurrentUser.get().getRole()
                + "; Domains = " + CurrentUser.get().getDomainsList();
        CommonLogger.getInstance().log(ssoUserInfo,
                SSOProviderTypes.RTK.getName(),
                Action.AUTHORIZE,
                msg);

    }
}
