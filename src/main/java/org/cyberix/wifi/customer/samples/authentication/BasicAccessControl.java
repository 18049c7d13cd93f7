/*
 * Signs users in through the CyberixAuth module and enforces a licence cap on sessions that hold a
 * signed-in user. signIn runs in a fixed order: attempt tracking for the client address, an
 * empty-username check, authentication with failure logging, a count of sessions that already hold
 * a user, and only then storing the user in CurrentUser and resetting the attempt record. The
 * signed-in state and the principal name are read back from CurrentUser.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WebBrowser;

import java.io.Serializable;
import java.util.Collection;

import javax.servlet.http.HttpSession;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.UserException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.HttpSessionCollector;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;

@SuppressWarnings("serial")
public class BasicAccessControl implements AccessControl, Serializable {

    /**
     * Event log used only for the AUTHORIZE_FAIL records that authorize writes.
     */
    private final EventLogStorage logStorage = EventLogStorage.getInstance();

    @Override
    public void signIn(String username, String password) throws CyberixException {

        LoginAttempt.init();

        WebBrowser webBrowser = Page.getCurrent().getWebBrowser();
        String address = webBrowser.getAddress();

        // The client address from the Vaadin browser details keys attempt tracking, both here and
        // in the reset after success.
        LoginAttempt.isLocked(address);

        // A null or empty username is rejected before any authentication call is made.
        if (username == null || username.isEmpty()) {
            throw new UserException(Msg.getMessage("authentication.error.loginfailed.caption"),
                                    Msg.getMessage("authentication.error.loginfailed.description"));
        }

        Log.FILE.info("Auth user username = " + username);
        UserInfo currentUser = authorize(username, password);
        //Актуальное колво сессий с информацией о текущем пользователе(после успешной авторизации)
        int activeUsers = getActiveUsersSizeWithFix();
        //Максимальное колво сессий по лицензии
        int licenceUsersSize = App.getInstance().getSize();

        Log.FILE.info("licenceMaxUsersSize = %d; activeUsers = %d", licenceUsersSize, activeUsers);
        // The count is taken after authorize removes this user's duplicate sessions but before
        // CurrentUser.set. With a licence size of 5, five sessions already holding a user cause
        // rejection, while four let this login in as the fifth.
        if (activeUsers >= licenceUsersSize) {
            throw new UserException(Msg.getMessage("authentication.error.loginfailed.caption"),
                                    Msg.getMessage("authentication.error.loginfailed.licence_restrict", licenceUsersSize));
        }

        // The user is stored only after every check has passed, so a rejected login stores nothing
        // here and the attempt record is not reset.
        CurrentUser.set(currentUser);
        LoginAttempt.reset(address);
    }

    private int getActiveUsersSizeWithFix() {
        int size = 0;

        // Each Vaadin session inside each collected HTTP session counts once when it carries a
        // user attribute, so one HTTP session holding several signed-in Vaadin sessions adds one
        // for each.
        for (HttpSession sess : HttpSessionCollector.getSessions().values()) {
            Collection<VaadinSession> vaadinSessions;
            try {
                vaadinSessions = VaadinSession.getAllSessions(sess);
            }
            catch (Exception exception) {
                Log.L.warn("Failed to get Vaadin sessions from HttpSession: " + exception);
                // An HTTP session whose Vaadin sessions cannot be read is skipped and adds nothing
                // to the count.
                continue;
            }

            for (VaadinSession vaadinSession : vaadinSessions) {
                UserInfo sessionUserInfo = (UserInfo) vaadinSession.getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);
                Log.L.debug("Session = " + sessionUserInfo);
                if (sessionUserInfo != null) {
                    size++;
                }
            }
        }

        return size;
    }

    /**
     * Every failure is logged as an AUTHORIZE_FAIL event first. UserException and CyberixException
     * are rethrown unchanged. Any other exception becomes a UserException with the NBI access
     * message, with the original kept as its cause.
     */
    private UserInfo authorize(String username, String password) throws CyberixException {
        UserInfo userInfo;

        Log.L.info("Authorize username = " + username);
        try {
            CyberixAuth aaaModule = new CyberixAuth();
            userInfo = aaaModule.authenticate(username, password);
            userInfo.setPassword(password);
        }
        catch (UserException u) {
            Log.FILE.warn("User auth error! Username = " + username + "; " + u);
            // CurrentUser.get() returns whatever this session already holds, because this sign-in
            // has not stored its user yet.
            logStorage.addLog(CurrentUser.get(),
                              EventObjectType.COMMON.getName(), username, "", Action.AUTHORIZE_FAIL.toString(),
                              Msg.getMessage("authentication.error.autorization.description", true));
            throw u;
        }
        catch (CyberixException ee) {
            Log.FILE.error("User auth error! Username = " + username + "; " + ee);
            logStorage.addLog(CurrentUser.get(),
                              EventObjectType.COMMON.getName(), username, "", Action.AUTHORIZE_FAIL.toString(),
                              Msg.getMessage("authentication.error.autorization.description", true));
            throw ee;
        }
        catch (Exception e) {
            Log.FILE.error("User auth error! Username = " + username + "; " + e);
            logStorage.addLog(CurrentUser.get(),
                              EventObjectType.COMMON.getName(), username, "", Action.AUTHORIZE_FAIL.toString(),
                              Msg.getMessage("authentication.error.autorization.description", true));
            UserException ex = new UserException(Msg.getMessage("authentication.error.loginfailed.caption"),
                                                 Msg.getMessage("authentication.error.nbiaccess.description"));
            // Keeping the cause preserves the underlying failure for the logs, while the user sees
            // only the generic NBI access message.
            ex.initCause(e);
            throw ex;
        }

        //Удаление дублирующихся сессий пользователя
        UserValidation.removeDuplicateSessions(userInfo);

        return userInfo;
    }

    @Override
    public boolean isUserSignedIn() {
        // A rejected signIn never sets CurrentUser, so it cannot make this return true.
        return !CurrentUser.get().isEmpty();
    }

    @Override
    public String getPrincipalName() {
        return CurrentUser.get().getLogin();
    }
}
