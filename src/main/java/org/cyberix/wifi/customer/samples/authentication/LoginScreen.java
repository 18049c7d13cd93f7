/*
 * Builds the sign-in view shown before a user is logged in. It holds a centered form with a
 * username field (prefilled from a last-login cookie), a password field, login and restore
 * buttons, an inline error label and a captcha, plus an HTML information block. A click on login
 * checks the captcha, then calls login(), which signs in through the AccessControl, writes an
 * audit entry and notifies the LoginListener; a failure feeds the captcha's wrong-attempt handling
 * and the per-address attempt counter. The static doLogin runs the same sequence for callers
 * without a screen. Before each response, password-delivery results left in the HTTP session are
 * shown once.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WebBrowser;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.PasswordField;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.AuthorizationException;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.Cons;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.capslockwarning.CapsLockWarningForPasswordField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.showpassword.ShowPasswordForPasswordField;
import org.cyberix.wifi.customer.tools.CookieManager;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * UI content when the user is not logged-in yet.
 */
public class LoginScreen extends CssLayout {

    /**
     * Cookie name shared by the button handler and doLogin; it is written after a sign-in and read
     * in buildLoginForm to prefill the username.
     */
    private static final String LAST_LOGIN_COOKIE_TITLE = "wifi_customer_cab_last_login";

    private final SettingsModel settings;
    private TextField username;
    private PasswordField password;
    private Button login;
    private Button restore;
    private FormLayout loginForm;
    private Label errorMessage;
    private LoginListener loginListener;
    private AccessControl accessControl;

    private CaptchaComponent captcha;

    public LoginScreen(final AccessControl accessControl,
            final LoginListener loginListener) {
        this.loginListener = loginListener;
        this.accessControl = accessControl;
        settings = App.getInstance().getSettings();
        // buildUI must run first because it creates the username field that the next two lines
        // focus and select, so typing replaces a prefilled login.
        buildUI();
        username.focus();
        username.selectAll();
    }

    /**
     * Reports a password delivery recorded in the HTTP session attributes "type" and "error", then
     * removes them so each outcome is shown on one response only. Both set means sending failed,
     * only "type" means the password was sent, and only "error" is reported as an expired link. A
     * type of "email" is shown as "Email", any other value as "SMS".
     */
    @Override
    public void beforeClientResponse(final boolean initial) {
        VaadinSession vaadinSession = VaadinSession.getCurrent();
        if (vaadinSession != null) {
            WrappedSession wrappedSession = vaadinSession.getSession();
            if (wrappedSession != null) {
                Object objType = wrappedSession.getAttribute("type");
                Object objError = wrappedSession.getAttribute("error");
                if (objType != null && objError != null) {
                    String type = objType.toString();
                    String error = objError.toString();
                    type = type.equals("email") ? "Email" : "SMS";
                    GuiTools.showErrorNotification(Msg.getMessage("auth_user.error.sending.pwd", type));
                    // The raw error text goes only to the log; the user sees the localized
                    // message.
                    Log.L.error("Error: " + error);
                    wrappedSession.removeAttribute("error");
                    wrappedSession.removeAttribute("type");

                } else if ((objType != null)) {
                    String type = objType.toString();
                    type = type.equals("email") ? "Email" : "SMS";
                    GuiTools.showNotification(Msg.getMessage("view.client.pwd.send", type));
                    wrappedSession.removeAttribute("type");

                } else if (objError != null) {
                    GuiTools.showErrorNotification(Msg.getMessage("auth_user.error.expired_url"));
                    wrappedSession.removeAttribute("error");
                }
            }
        }

        super.beforeClientResponse(initial);
    }

    private void buildUI() {
        addStyleName("login-screen");

        // login form, centered in the available part of the screen
        Component loginForm = buildLoginForm();

        // layout to center login form when there is sufficient screen space
        // - see the theme for how this is made responsive for various screen
        // sizes
        VerticalLayout centeringLayout = new VerticalLayout();
        centeringLayout.setStyleName("centering-layout");
        centeringLayout.addComponent(loginForm);
        centeringLayout.setComponentAlignment(loginForm,
                Alignment.MIDDLE_CENTER);

        // information text about logging in
        CssLayout loginInformation = buildLoginInformation();

        addComponent(centeringLayout);
        addComponent(loginInformation);
    }

    private Component buildLoginForm() {
        // Assigned to the field rather than a local so that login() can later add the "error"
        // style to the same form.
        loginForm = new FormLayout();
        loginForm.addStyleName("login-form");
        loginForm.setSizeUndefined();
        loginForm.setMargin(false);

        // A blank or missing cookie leaves the username empty; otherwise the login stored after an
        // earlier sign-in is prefilled.
        String savedLogin = CookieManager.getInstance().getCookieValue(LAST_LOGIN_COOKIE_TITLE);
        if (StringTools.isEmpty(savedLogin)) {
            loginForm.addComponent(username = new TextField(Msg
                    .getMessage("authentication.user.name")));
        } else {
            loginForm.addComponent(username = new TextField(Msg
                    .getMessage("authentication.user.name"), savedLogin));
        }

        username.setWidth(15.0f, Unit.EM);
        username.setId(DomId.LOGIN_SCREEN_LOGIN_FIELD.getId());
        loginForm.addComponent(password = new PasswordField(Msg
                .getMessage("authentication.password.name")));
        password.setWidth(15.0f, Unit.EM);
        password.setDescription(Msg.getMessage("authentication.password.description"));
        password.setId(DomId.LOGIN_SCREEN_PASSWORD_FIELD.getId());
        CapsLockWarningForPasswordField.extend(password);
        ShowPasswordForPasswordField.extend(password);

        // Hidden until login() fills it with a failure message.
        errorMessage = new Label();
        errorMessage.setVisible(false);
        loginForm.addComponent(errorMessage);


        loginForm.addComponent(login = GuiTools.createButton("authentication.login.name"));
        login.setWidth(15.0f, Unit.EM);
        // The button disables itself on click to block repeated submits; the listener's finally
        // block re-enables it on every path, including the early returns.
        login.setDisableOnClick(true);
        // Created hidden here and added at the end of the form; handleWrongAttempt is called after
        // each failed sign-in.
        captcha = new CaptchaComponent();
        captcha.hide();
        login.addClickListener((Button.ClickListener & Serializable) (event) -> {
            try {
                // The captcha is checked before any credentials are sent, so a failed check
                // returns without calling signIn.
                if (!captcha.validate()) {
                    showNotification(new Notification(Msg.getMessage("login.captcha.notification")));
                    return;
                }

                if (!login()) {
                    captcha.handleWrongAttempt();
                    return;
                }

                // Only a successful sign-in stores the entered username, kept for the two-week
                // duration constant.
                CookieManager.getInstance().setCookie(LAST_LOGIN_COOKIE_TITLE, (String) username.getValue(),
                        Cons.DURATION_SEC_TWO_WEEK.intValue(), true, true);
            } finally {
                login.setEnabled(true);
            }
        });

        // Pressing Enter runs the same click handling, including the captcha check.
        login.setClickShortcut(KeyCode.ENTER);
        login.setId(DomId.LOGIN_SCREEN_LOGIN_BUTTON.getId());

        // The restore button gets no listener here; its owner reaches it through getRestoreButton.
        loginForm.addComponent(restore = GuiTools.createButton("authentication.restore.name"));
        restore.addStyleName("link");

        loginForm.addComponent(captcha);

        return loginForm;
    }

    /**
     * Static variant for callers without a login screen. Errors appear as pop-up notifications
     * rather than in the inline label. Returns true only if sign-in, audit logging and the
     * listener all ran without an CyberixException. The login cookie is written whatever the result.
     */
    public static boolean doLogin(final AccessControl accessControl,
            final LoginListener loginListener,
            final String login, final String password) {

        boolean result;
        try {
            result = true;
            // Check if the username and password is correct
            accessControl.signIn(login, password);

            // The audit text joins the localized success message with the role and domain list
            // read back from CurrentUser after signIn.
            String msg = Msg.getMessage("authentication.autorization.description", true)
                    + "; Role = " + CurrentUser.get().getRole()
                    + "; Domains = " + CurrentUser.get().getDomainsList();
            CommonLogger.getInstance().log(CurrentUser.get(),
                    Action.AUTHORIZE, msg);
            // Runs only after sign-in and audit logging succeeded; a CyberixException it throws is
            // handled like a failed login.
            loginListener.loginSuccessful();
        } catch (CyberixException e) {
            result = false;
            // Only authorization failures count toward the per-address attempt counter and the
            // audit log. Other CyberixExceptions only show a message. When the browser address is
            // unknown, nothing is counted.
            if (e instanceof AuthorizationException) {
                WebBrowser webBrowser = Page.getCurrent().getWebBrowser();
                String address = webBrowser.getAddress();
                if (address != null) {
                    LoginAttempt.inc(address);
                }
                String msg = Msg.getMessage("authentication.error.autorization.description", true);
                CommonLogger.getInstance().log(UserInfo.loginUser(login),
                        Action.AUTHORIZE, msg);
            }
            // Authentication error: display notification
            if (e.getInfoObject() instanceof Notification) {
                // An exception carrying a prepared Notification is shown as it is; any other
                // exception gets a generic error notification with its message.
                showNotification((Notification) e.getInfoObject());
            } else {
                showNotification(new Notification("Unknown error", e.getMessage(),
                        Notification.Type.ERROR_MESSAGE));
            }
        }
        CookieManager.getInstance().setCookie(LAST_LOGIN_COOKIE_TITLE, login,
                Cons.DURATION_SEC_TWO_WEEK.intValue(), true, true);
        return result;
    }

    private CssLayout buildLoginInformation() {
        CssLayout loginInformation = new CssLayout();
        loginInformation.setStyleName("login-information");
        // Rendered as HTML, with the application version and build inserted into the localized
        // message.
        Label loginInfoText = new Label(
                Msg.getMessage("loginpagetext",
                        App.getInstance().getVersion(),
                        App.getInstance().getBuild()),
                ContentMode.HTML);
        loginInformation.addComponent(loginInfoText);
        return loginInformation;
    }

    /**
     * Signs in with the current field values and shows any failure in the inline error label.
     * Returns false on any CyberixException.
     */
    private boolean login() {
        boolean result;
        try {
            result = true;
            // Check if the username and password is correct
            accessControl.signIn((String) username.getValue(),
                    (String) password.getValue());
            // Same audit entry as doLogin: success message plus the current user's role and
            // domains.
            CommonLogger.getInstance().log(CurrentUser.get(),
                    Action.AUTHORIZE,
                    Msg.getMessage("authentication.autorization.description", true)
                    + "; Role = " + CurrentUser.get().getRole()
                    + "; Domains = " + CurrentUser.get().getDomainsList());
            loginListener.loginSuccessful();

        } catch (CyberixException e) {
            result = false;
            if (e instanceof AuthorizationException) {

                WebBrowser webBrowser = Page.getCurrent().getWebBrowser();
                String address = webBrowser.getAddress();
                if (address != null) {
                    LoginAttempt.inc(address);
                }
                // The failed attempt is audited under the typed username, since no user is signed
                // in.
                CommonLogger.getInstance().log(UserInfo.loginUser((String) username.getValue()),
                        Action.AUTHORIZE, Msg.getMessage("authentication.error.autorization.description", true));
            }
            // Authentication error: show the message in the error label
            if (e.getInfoObject() instanceof Notification) {
                // The text is HTML-escaped because the label renders HTML; only the icon markup is
                // added unescaped. For a Notification the description is shown, not its caption.
                errorMessage.setValue(FontAwesome.EXCLAMATION_CIRCLE.getHtml() + " "
                        + StringEscapeUtils.escapeHtml4(((Notification) e.getInfoObject()).getDescription()));
            } else {
                errorMessage.setValue(FontAwesome.EXCLAMATION_CIRCLE.getHtml() + " "
                        + StringEscapeUtils.escapeHtml4(e.getMessage()));
            }
            errorMessage.setWidth(17.0f, Unit.EM);
            errorMessage.setStyleName("v-textfield-labelerrorstyle");
            errorMessage.setContentMode(ContentMode.HTML);
            errorMessage.setVisible(true);

            // The "error" style marks the form and focus returns to the username so the user can
            // retype at once.
            loginForm.addStyleName("error");
            username.focus();

        }

        return result;
    }

    /**
     * Static so that both doLogin and the button handler can use it.
     */
    private static void showNotification(final Notification notification) {
        // keep the notification visible a little while after moving
        // the mouse, or until clicked
        notification.setDelayMsec(2000);
        // Shown on the current page, so it needs an active UI request.
        notification.show(Page.getCurrent());
    }

    /**
     * @return the button for restoring the password
     */
    public Button getRestoreButton() {
        return restore;
    }

    /**
     * Returns the field's current text, which may still be the cookie-prefilled login.
     */
    public String getUserNameValue() {
        return (String) username.getValue();
    }

    /**
     * Called once per successful sign-in, after the audit entry is written; Serializable so the
     * screen holding it can be stored with the session.
     */
    public interface LoginListener extends Serializable {

        void loginSuccessful();
    }

}
