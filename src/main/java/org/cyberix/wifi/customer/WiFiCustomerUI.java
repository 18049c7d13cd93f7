/*
 * Serves as the Vaadin entry UI of the customer portal. On a new UI it sets the HTTP session
 * timeout, error handling, language, page title and reconnect texts, then picks one sign-in path
 * from session attributes: a login/password pair, an SSO token with username, a passed cookie
 * check, or the login screen. A successful sign-in goes through showViewAfterAuthorization, which
 * may first show the first-time-login panel, and on into showMainView, which builds the main
 * screen, restarts the setting-change timer and may open the feedback window. showMainView and
 * close share settingChangeTimer, and init and refresh share ssoCreateLinkView. The UI subscribes
 * itself to a static event bus and pushes to the browser when a session-open event arrives.
 */
package org.cyberix.wifi.customer;

import com.vaadin.annotations.PreserveOnRefresh;
import com.vaadin.annotations.Push;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Viewport;
import com.vaadin.annotations.Widgetset;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.DefaultErrorHandler;
import com.vaadin.server.Page;
import com.vaadin.server.Responsive;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.ReconnectDialogConfiguration;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import net.engio.mbassy.listener.Handler;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.IRewrite;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.auth.CookieBasedAuth;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.SessionCloseEvent;
import org.cyberix.wifi.customer.eventbus.events.SessionOpenEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.metrics.Status;
import org.cyberix.wifi.customer.metrics.sso.SsoMetrics;
import org.cyberix.wifi.customer.proptem.SettingChangeCounterTask;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.SsoCreateLinkView;
import org.cyberix.wifi.customer.samples.admin.ClientDataService;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.FirstTimeLoginPanel;
import org.cyberix.wifi.customer.samples.authentication.LoginScreen;
import org.cyberix.wifi.customer.samples.authentication.Logout;
import org.cyberix.wifi.customer.samples.authentication.SsoKeycloakAccessControl;
import org.cyberix.wifi.customer.samples.authentication.SsoRTKAccessControl;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.authentication.feedback.FeedbackRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.FirstTimeLoginRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordPanel;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.SystemUserPwdChanger;
import org.cyberix.wifi.customer.samples.feedback.FeedbackNotificationWindow;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.sso.SSOConfiguration;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;
import org.springframework.beans.factory.annotation.Autowired;

@Push(
        value = PushMode.AUTOMATIC,
        transport = Transport.LONG_POLLING
)
@Viewport("user-scalable=no,initial-scale=1.0")
@Theme("wificustomertheme")
@Widgetset("org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset")
@PreserveOnRefresh // Preserving the session from which a specific URL is loaded when the page is refreshed
@net.engio.mbassy.listener.Listener // Enable EventBus Listener Subscriptions
@SpringUI
public class WiFiCustomerUI extends UI implements ClientConnector.DetachListener {

    /**
     * Checks whether cookie authentication passed, and refreshes the stored user hash after a
     * non-SSO user reaches the main view.
     */
    private final CookieBasedAuth cookieAuth = new CookieBasedAuth();

    /**
     * Stays null until the SSO link-creation view has been shown; once set, every refresh replaces
     * the content with a new link view.
     */
    private SsoCreateLinkView ssoCreateLinkView;

    /**
     * Owned by this UI. showMainView replaces it with a new timer and close cancels it, so at most
     * one timer per UI keeps running.
     */
    private Timer settingChangeTimer;

    @Autowired
    private SystemUserPwdChanger systemUserPwdChanger;

    @Autowired
    private TemplatedSmsConfiguration templatedSmsConfiguration;

    @Autowired
    private SsoMetrics ssoMetrics;

    @Autowired
    private SSOConfiguration ssoConfiguration;

    /**
     * Holds the logins that must see the first-time-login panel. A login is removed the first time
     * the panel is shown, so the panel appears only once.
     */
    @Autowired
    private FirstTimeLoginRepository firstTimeLogin;

    @Override
    protected void init(VaadinRequest vaadinRequest) {

        Log.L.info("--- Vaadin servlet initialization START (httpScheme = %s) --- ", Par.getHttpScheme());

        // Subscribing registers the @Handler method openSessionHandler with the event bus.
        StaticEventBus.getInstance().subscribe(this);

        addDetachListener(this);


        WrappedSession wrappedSession = VaadinSession.getCurrent().getSession();
        // http-session timeout is set in seconds.
        // Expire session after 5 minutes of inactivity.
        // Inactivity is considered as absence of any request from the browser.
        // In particular - Vaadin polling does not render the session active.
        wrappedSession.setMaxInactiveInterval(300);

        Log.L.info("getMaxInactiveInterval = " + VaadinSession.getCurrent().getSession().getMaxInactiveInterval());
        Log.L.info("getHeartbeatInterval = " + VaadinService.getCurrent().getDeploymentConfiguration().getHeartbeatInterval());

        // Set ErrorHandler here, in init(), to guarantee that both the
        // default lifecycle ErrorHandler, as well as UICreateEvent errors
        // not caught by the default lifecycle handler are caught.
        get().setErrorHandler(new DefaultErrorHandler() {

            @Override
            public void error(com.vaadin.server.ErrorEvent event) {

                // findRelevantThrowable strips framework wrapper exceptions, so the log and the
                // dialog show the cause raised by application code.
                Throwable throwable = findRelevantThrowable(event.getThrowable());

                Log.L.error("Unknown system error", throwable);

                DisplayableException.builder()
                        .displayCause(throwable)
                        .build()
                        .show();
            }
        });

        // The language setting is read with a null default and passed to switchLanguage as is.
        Language.switchLanguage(App.getInstance().getSettings().get("language", null));

        Responsive.makeResponsive(this);

        // Get locale for getting lang.
        setLocale(vaadinRequest.getLocale());

        getPage().setTitle(App.getInstance().getSettings().get(Setting.UI_TITLE));

        Log.L.debug("VaadinRequest context path: %s", vaadinRequest.getContextPath());

        // These texts appear while the long-polling push connection tries to reconnect, and again
        // once it gives up.
        ReconnectDialogConfiguration reconnectDialogConfiguration = getReconnectDialogConfiguration();

        reconnectDialogConfiguration.setDialogText(Msg.getMessage("system.reconnect.ongoing"));

        reconnectDialogConfiguration.setDialogTextGaveUp(Msg.getMessage("system.reconnect.gaveup"));

        // Login and password are read and then removed at once, so they are used only once. A
        // later refresh or reload finds them gone unless something sets them again.
        Object login = wrappedSession.getAttribute("login");
        Object password = wrappedSession.getAttribute("password");

        wrappedSession.removeAttribute("login");
        wrappedSession.removeAttribute("password");

        // The SSO attributes are kept in the session. showMainView reads sso_token again to decide
        // whether to navigate to the start tab.
        Object ssoToken = wrappedSession.getAttribute("sso_token");
        Object ssoUsername = wrappedSession.getAttribute("sso_username");

        // The order of checks is explicit credentials first, then SSO, then the cookie, and the
        // login screen last.
        if (login != null && password != null) {
            // If the cookie check passed for the same login, no new sign-in happens. doLogin's
            // success callback is showMainView, which skips the first-time-login check that
            // showViewAfterAuthorization does.
            if (cookieAuth.isPassed() && login.toString().equals(CurrentUser.get().getLogin())) {
                showViewAfterAuthorization();
            } else {
                // doLogin returning false means sign-in failed, and the plain login screen is
                // shown instead.
                if (!LoginScreen.doLogin(new BasicAccessControl(), this::showMainView,
                        login.toString(), password.toString())) {
                    showLoginScreen();
                }
            }
        } else {
            if (ssoToken != null && ssoUsername != null) {
                Log.L.debug("SSO username from attrib: " + ssoUsername.toString());
                Log.L.debug("Current user: " + CurrentUser.get());

                BasicAccessControl accessControl;
                // The vendor name is compared to the RTK name ignoring case. Any other value, null
                // included, falls through to Keycloak access control.
                if (SSOProviderTypes.RTK.getName().equalsIgnoreCase(ssoConfiguration.getProviderVendor())) {
                    accessControl = new SsoRTKAccessControl();
                    // An empty SSO username shows the link-creation view, with no sign-in. While
                    // ssoCreateLinkView is set, refresh() shows that view again.
                    if (ssoUsername.toString().isEmpty()) {
                        showCreateSsoLinkView();
                        return;
                    }
                } else {
                    accessControl = new SsoKeycloakAccessControl();
                }
                try {
                    // signIn gets the SSO username with an empty password. A CyberixException from
                    // it counts as a failed SSO authentication in the metrics.
                    accessControl.signIn(ssoUsername.toString(), "");
                    ssoMetrics.incrementAuthResultStatus(Status.success);
                    showViewAfterAuthorization();
                } catch (CyberixException e) {
                    ssoMetrics.incrementAuthResultStatus(Status.failed);
                    Log.L.error("Failed to auth SSO user '%s' \n%s", ssoUsername.toString(), e.getMessage());
                    // Invalidating the session and redirecting to the SSO logout path means the
                    // next request starts without the SSO attributes.
                    VaadinSession.getCurrent().getSession().invalidate();
                    Page.getCurrent().setLocation(Logout.getSsoLogoutURIPath());
                }
            } else if (cookieAuth.isPassed()) {
                showViewAfterAuthorization();
            } else {
                showLoginScreen();
            }
        }

        Log.L.info("--- Vaadin servlet initialization END ---");
    }

    /**
     * The success callback is showViewAfterAuthorization, so users who sign in here get the
     * first-time-login check. The login screen and the restore panel swap as content through two
     * click listeners. Each click on restore copies the user name typed so far into the restore
     * panel.
     */
    protected void showLoginScreen() {
        LoginScreen loginScreen = new LoginScreen(new BasicAccessControl(), this::showViewAfterAuthorization);
        RestorePasswordPanel restorePasswordPanel = new RestorePasswordPanel(systemUserPwdChanger);

        setContent(loginScreen);

        Button restore = loginScreen.getRestoreButton();
        restore.addClickListener(event -> {
            restorePasswordPanel.setUserNameValue(loginScreen.getUserNameValue());
            setContent(restorePasswordPanel);
        });

        Button back = restorePasswordPanel.getBackButton();
        back.addClickListener(event -> setContent(loginScreen));

    }

    /**
     * A new link view is built on every call, so each refresh gets a fresh instance rather than
     * reusing the old component.
     */
    private void showCreateSsoLinkView() {
        this.ssoCreateLinkView = new SsoCreateLinkView();
        setContent(ssoCreateLinkView);
    }

    /**
     * Each filter defaults to passing when its switch is off. Roles need an exact match in the
     * ';'-separated list; for example "admin;operator" admits role "operator" but not "oper".
     * Domains use a substring test against the user's domains string, so a list entry "north"
     * matches domains "north-1". The window also needs FEEDBACK_ENABLED and a user who has not
     * given feedback yet.
     */
    private void showFeedbackView() {
        boolean roleNotifyCondition = true;
        if (App.getInstance().getSettings().getBool(Setting.FEEDBACK_ROLES_ENABLED, false)) {
            var feedbackRolesList = Arrays.asList(App.getInstance().getSettings().get(Setting.FEEDBACK_ROLES).split(";"));
            Log.L.debug("feedbackRolesList: " + feedbackRolesList);
            Log.L.debug("Current user role: " + CurrentUser.get().getRole());

            if (!feedbackRolesList.contains(CurrentUser.get().getRole())) roleNotifyCondition = false;
        }

        boolean domainNotifyCondition = true;
        if (App.getInstance().getSettings().getBool(Setting.FEEDBACK_DOMAINS_ENABLED, false)) {
            var feedbackDomainList = Arrays.asList(App.getInstance().getSettings().get(Setting.FEEDBACK_DOMAINS).split(";"));
            Log.L.debug("feedbackDomainList: " + feedbackDomainList);
            Log.L.debug("User Domain: " + CurrentUser.get().getDomainsStr());

            if (feedbackDomainList.stream().noneMatch(e -> CurrentUser.get().getDomainsStr().contains(e)))
                domainNotifyCondition = false;
        }

        // Show notify
        if (App.getInstance().getSettings().getBool(Setting.FEEDBACK_ENABLED, false) &&
                roleNotifyCondition &&
                domainNotifyCondition &&
                !SpringApplicationContextProvider.getBean(FeedbackRepository.class).isUserFeedbacked(CurrentUser.get().getLogin())) {
            Log.L.debug("Feed back enabled. Show feedback notification");
            String feedbackHeader = App.getInstance().getSettings().get(Setting.FEEDBACK_GREETING_HEADER_TEXT);
            String feedbackPromptText = App.getInstance().getSettings().get(Setting.FEEDBACK_GREETING_TEXT);
            String feedbackLink = App.getInstance().getSettings().get(Setting.FEEDBACK_PAGE_URL);
            boolean feedbackMandatory = App.getInstance().getSettings().getBool(Setting.FEEDBACK_MANDATORY, false);

            FeedbackNotificationWindow feedbackNotificationWindow = new FeedbackNotificationWindow(feedbackHeader, feedbackPromptText, feedbackLink);
            UI.getCurrent().addWindow(feedbackNotificationWindow);
            // The mandatory flag is applied after the window is added, then the window is centred.
            feedbackNotificationWindow.setMandatory(feedbackMandatory);
            feedbackNotificationWindow.center();
        }
    }

    protected void showMainView() {
        try {
            Log.L.debug("ShowMainView");
            // The setting is in minutes and converted to seconds: "30" becomes 1800, replacing the
            // 300-second limit set in init. A non-numeric value throws NumberFormatException,
            // which the catch below handles by logging out.
            VaadinSession.getCurrent().getSession().setMaxInactiveInterval(60 * Integer.parseInt(App.getInstance().getSettings().getMaxInActiveInterval()));

            getPage().setTitle(App.getInstance().getSettings().get(Setting.UI_TITLE) + " " + CurrentUser.get().toTooltipString());

            addStyleName("valo-menu-responsive");

            Log.L.debug("Creating new main view");
            MainScreen mainScreen = new MainScreen(this, templatedSmsConfiguration);

            // showMainView can run more than once per UI, for example after "change now" or
            // through doLogin. Cancelling the old timer first keeps counter tasks from piling up.
            if (settingChangeTimer != null) {
                settingChangeTimer.cancel();
                settingChangeTimer.purge();
            }

            // A daemon timer with a random UUID in its name, so threads from different UIs have
            // different names and never hold the JVM open.
            settingChangeTimer = new Timer("SettingChangeCounterThread-" + UUID.randomUUID(), true);
            SettingChangeCounterTask settingChangeCounterTask = new SettingChangeCounterTask(mainScreen.getSettingsMenuBtn(), mainScreen.getSettingsView(), CurrentUser.get());
            // The first count runs at once, then every 300000 ms, which is five minutes.
            settingChangeTimer.schedule(settingChangeCounterTask, 0L, 300000L);

            Log.L.debug("Setting content main view");
            setContent(mainScreen);

            Object ssoTokenAttr = VaadinSession.getCurrent().getSession().getAttribute("sso_token");
            // Without an SSO token the navigator goes to the client start tab; SSO sessions keep
            // whatever view the navigator currently holds.
            if (ssoTokenAttr == null) {
                getNavigator().navigateTo(TabManType.clientStart.name());
            }

            showFeedbackView();

            // Only non-SSO users get their cookie hash refreshed.
            if (!CurrentUser.get().isSSOuser()) {
                // Refreshes the hash of the current user.
                cookieAuth.updateUserHash(CurrentUser.get().getLogin());
            }

            // Calls the page-side OpenTab function after the main content is in place.
            JavaScript.eval("OpenTab();");
        } catch (Exception e) {
            Log.L.error("Error in main view initialization:\n" + e.getMessage(), e);
            Logout.logout();
        }
    }

    /**
     * Any exception during this decision logs the user out, the same handling showMainView uses.
     */
    protected void showViewAfterAuthorization() {
        try {

            Log.L.debug("showViewAfterAuthorization");

            String currentLogin = CurrentUser.get().getLogin();

            Log.L.debug("Current user: %s", CurrentUser.get());
            Log.L.debug("Current user login: %s", currentLogin);
            if (firstTimeLogin.contains(currentLogin)) {
                Log.L.debug("First time login!");
                // The entry is removed before the panel is displayed, so a reload or "change
                // later" will not bring the panel back.
                firstTimeLogin.deleteFromFirstTimeLogin(currentLogin);
                FirstTimeLoginPanel firstTimeLoginPanel = new FirstTimeLoginPanel();
                Log.L.debug("Setting firstTimeLoginPanel");
                setContent(firstTimeLoginPanel);
                Button changeNowButton = firstTimeLoginPanel.getChangeNowButton();
                Button changeLaterButton = firstTimeLoginPanel.getChangeLaterButton();

                changeNowButton.addClickListener(event -> {
                    StringBuilder validErrorMsg = new StringBuilder(128);
                    StringBuilder newPwd = new StringBuilder();
                    // validate fills validErrorMsg with any problem and newPwd with the entered
                    // password; an empty message means the input is valid.
                    firstTimeLoginPanel.validate(validErrorMsg, newPwd);
                    if (validErrorMsg.length() == 0) {
                        UserInfo currentUser = CurrentUser.get();
                        List<NbiAttr> nbiAttrList;
                        // Get all Attributes of current user
                        try {
                            // The full attribute list is fetched because changePwdCurrentAuthUser
                            // receives the whole list, not just the password.
                            UserInfo userInfo = systemUserPwdChanger.getUserInfo(currentUser.getLogin());
                            nbiAttrList = userInfo.getAttrList();
    
                            // Cyberix-User-Create-Date is removed before the list is sent back. Any
                            // old Cleartext-Password is replaced, so the list ends with exactly
                            // one password attribute, set with ":=".
                            NbiAttr createDateAttr = Tools.getAttrByName(nbiAttrList, "Cyberix-User-Create-Date");
                            if (createDateAttr != null) {
                                nbiAttrList.remove(createDateAttr);
                            }
                            NbiAttr pwdAttr = Tools.getAttrByName(nbiAttrList, "Cleartext-Password");
                            if (pwdAttr != null) {
                                nbiAttrList.remove(pwdAttr);
                            }
                            NbiAttr pwd = Tools.createAttr("Cleartext-Password", ":=", newPwd.toString());
                            nbiAttrList.add(pwd);
                            // Set new password to current user.
                            ClientDataService.getInstance().changePwdCurrentAuthUser(currentUser, nbiAttrList);
                            // The main view opens only after the password change succeeds. On any
                            // exception the error is only logged and the panel stays on screen.
                            showMainView();
                        } catch (Exception e) {
                            Log.L.error("Error getting User Attributes from NBI: " + e);
                        }
                    }
                });
                // Skipping the change goes straight to the main view; the first-time entry has
                // already been removed.
                changeLaterButton.addClickListener(event -> showMainView());
            } else {
                showMainView();
            }
        } catch (Exception e) {
            Log.L.error("Error in main view initialization:\n" + e.getMessage(), e);
            Logout.logout();
        }
    }



    /**
     * The session-close event is posted only when the session holds a UserInfo, and it is
     * delivered asynchronously. The timer is stopped and the current user's locks are released
     * before the framework close runs.
     */
    @Override
    public void close() {
        Log.L.info("Closing session: " + getSession());

        Object attribute = getSession().getAttribute(CurrentUser.CURRENT_USER_SESSION_ATTRIBUTE_KEY);

        if (attribute instanceof UserInfo userInfo) {
            StaticEventBus.getInstance()
                    .post(new SessionCloseEvent(userInfo.getLogin()))
                    .asynchronously();
        }

        if (settingChangeTimer != null) {
            settingChangeTimer.cancel();
            settingChangeTimer.purge();
        }

        Locker.unlockAllForCurrentUser();

        super.close();
    }

    /**
     * @param event Detach event
     */
    @Override
    public void detach(DetachEvent event) {
        // Do nothing
    }

    @Override
    protected void refresh(VaadinRequest request) {
        Log.L.debug(Convert.concatObj(new Object[]{"UI was refreshed @", Convert.getTableDateTime(new Date())}));
        VaadinSession vaadinSession = VaadinSession.getCurrent();

        Object login = null;
        Object password = null;

        if (vaadinSession != null) {
            WrappedSession wrappedSession = vaadinSession.getSession();
            if (wrappedSession != null) {
                login = wrappedSession.getAttribute("login");
                password = wrappedSession.getAttribute("password");
                wrappedSession.removeAttribute("login");
                wrappedSession.removeAttribute("password");
            }
        }

        // CurrentUser.get() is dereferenced without a null check here, unlike the session lookups
        // above.
        String currentLogin = CurrentUser.get().getLogin();

        if (login != null && password != null && !login.toString().equals(currentLogin)) {
            if (!LoginScreen.doLogin(new BasicAccessControl(), this::showMainView, login.toString(), password.toString())) {
                showLoginScreen();
            }
        } else {
            Navigator navigator = getNavigator();
            if (navigator != null) {
                View view = getNavigator().getCurrentView();
                if (view != null && view instanceof IRewrite) {
                    IRewrite rewrite = (IRewrite)view;
                    rewrite.rewrite();
                }
            }
            JavaScript.eval("OpenTab();");
        }

        // This runs after either branch. Once the link view has been shown, it replaces whatever
        // the branches set as content.
        if (ssoCreateLinkView != null) {
            showCreateSsoLinkView();
        }
    }

    /**
     * Casts the current UI, so it is meant to be called only while this UI class is current.
     */
    public static WiFiCustomerUI get() {
        return (WiFiCustomerUI) UI.getCurrent();
    }

    /**
     * access runs the push with this UI's session locked, which is needed when the call does not
     * come from a request of this UI.
     */
    @Handler
    public void openSessionHandler(SessionOpenEvent sessionOpenEvent) {
        access(() -> push());
    }

    @Override
    public void setContent(Component content) {
        super.setContent(content);
    }

}
