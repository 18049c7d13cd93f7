/*
 * Completes a Keycloak single sign-on using HTTP session attributes rather than the password
 * argument. signIn opens the NBI port with the stored SSO token and ensures the PCRF port. It then
 * looks up the role named in the session and builds a UserInfo with the role's attributes, a
 * timezone attribute, the domain list and the client address. Duplicate sessions are removed, the
 * user becomes current and a Keycloak audit entry is written.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.UserException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.Role;
import org.cyberix.wifi.customer.samples.admin.RoleDataService;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.SSOAttributes;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;

public class SsoKeycloakAccessControl extends BasicAccessControl {

    @Override
    public void signIn(final String username, final String password) throws CyberixException {
        WrappedSession wrappedSession = VaadinSession.getCurrent().getSession();
        Object ssoToken = wrappedSession.getAttribute("sso_token");
        // The token must already be in the session; the NBI port is opened with it before the role
        // lookup.
        CyberixAuth.createSsoNbiPort(ssoToken.toString());

        CyberixAuth.checkAndCreatePcrfPort();
        Object userRole = wrappedSession.getAttribute(SSOAttributes.CYBERIX_USER_ROLE.getName());
        Object domainList = wrappedSession.getAttribute(SSOAttributes.CYBERIX_DOMAIN.getName());
        Object timezone = wrappedSession.getAttribute(SSOAttributes.CYBERIX_USER_TIMEZONE.getName());
        // The lookup returns either an error or an optional role, handled in the branch below.
        Result<Optional<Role>, CyberixException> roleResponse =  RoleDataService.getInstance().getRole(userRole.toString());
        // The user is built only if the lookup succeeded and a role with that name exists.
        // Otherwise a UserException carries the lookup error message, or a missing-role message.
        if (roleResponse.isOk() && !roleResponse.unwrap().isEmpty()) {
            Role role = roleResponse.unwrap().get();
            UserInfo ssoUserInfo = new UserInfo(username, userRole.toString(), role.getAttrList());
            ssoUserInfo.addAttr(Tools.createAttr(SSOAttributes.CYBERIX_USER_TIMEZONE.getName(), "=", timezone.toString()));
            ssoUserInfo.setLogin(username);
            ssoUserInfo.setDomains((List) domainList);
            Log.FILE.info(() -> "Auth user username = " + username + ", domain = " + domainList + ", roleName = " + role.getName());
            // Client address preference: a non-blank X-Real-IP value on the Vaadin session,
            // otherwise the browser address of the current page, otherwise null when no page is
            // active.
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
            // Runs before the user is made current, so the audit message below reads the new user.
            UserValidation.removeDuplicateSessions(ssoUserInfo);
            CurrentUser.set(ssoUserInfo);
            String msg = Msg.getMessage("authentication.autorization.description", true)
                    + "; Role = " + CurrentUser.get().getRole()
                    + "; Domains = " + CurrentUser.get().getDomainsList();
            CommonLogger.getInstance().log(ssoUserInfo,
                    SSOProviderTypes.KEYCLOAK.getName(),
                    Action.AUTHORIZE,
                    msg);
        } else {
            // A successful lookup with no match for role "viewer" gives "Role not found: viewer";
            // a failed lookup passes the service's error message through.
            String errMsg = roleResponse.isOk() ? "Role not found: " + userRole : roleResponse.getErr().getMessage();
            Log.L.error(() -> "Authorization error message from NBI: " + errMsg);
            throw new UserException(Msg.getMessage("authorization.error.getrigthsfailed.caption"), errMsg);
        }
    }
}
