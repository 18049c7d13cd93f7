/*
 * Builds the Vaadin screen where a user asks for a password-restore link. It has a login field, a
 * pair of mutually exclusive Email and SMS checkboxes, Send and Back buttons, and an HTML footer
 * showing the application version and build. On Send, the click listener looks the user up through
 * SystemUserPwdChanger and picks the sender for the checked box. It then either reports an expired
 * account or has the sender deliver the link, and triggers Back. The Back button's behaviour comes
 * from whoever fetches it through getBackButton, and setUserNameValue lets a caller prefill the
 * login.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Дизайн формы восстановления пароля.
 */
@SuppressWarnings("serial")
public class RestorePasswordPanel extends CssLayout implements ITabbedView {

    /**
     * Идентификатор представления.
     */
    public static final String VIEW_NAME = "RestorePasswordPanel";
    private TextField username;
    private CheckBox sms;
    private CheckBox email;
    private Button send;
    private Button back;
    private final SystemUserPwdChanger systemUserPwdChanger;

    /**
     * Конструктор.
     *
     * @param systemUserPwdChanger sender Url or generate password
     */
    public RestorePasswordPanel(SystemUserPwdChanger systemUserPwdChanger) {
        // buildUI must run first because it creates the username field that is focused here. The
        // changer is assigned afterwards, which still works because the Send listener reads the
        // field only when clicked.
        buildUI();
        username.focus();
        username.selectAll();
        this.systemUserPwdChanger = systemUserPwdChanger;
    }

    /**
     * Construct components and layouts.
     */
    private void buildUI() {
        this.addStyleName("login-screen");

        // login form, centered in the available part of the screen
        final Component loginForm = buildLoginForm();

        // Login form contains all the other elements:
        // Vertical layout for centering
        final VerticalLayout centeringLayout = new VerticalLayout();
        centeringLayout.setStyleName("centering-layout");
        centeringLayout.addComponent(loginForm);
        centeringLayout.setComponentAlignment(loginForm, Alignment.MIDDLE_CENTER);

        // information text about logging in
        final CssLayout loginInformation = buildLoginInformation();

        this.addComponent(centeringLayout);
        this.addComponent(loginInformation);
    }

    /**
     * Sign in form.
     *
     * @return Layout
     */
    private Component buildLoginForm() {
        final VerticalLayout loginForm = new VerticalLayout();
        loginForm.addStyleName("login-form");
        loginForm.setSizeUndefined();
        loginForm.setMargin(false);

        Label caption = new Label(Msg.getMessage("authentication.restore.caption"));
        caption.addStyleName("font-size-24px");
        loginForm.addComponent(caption);

        loginForm.addComponent(username = new TextField(Msg.getMessage("authentication.user.name")));
        username.setId(DomId.LOGIN_SCREEN_LOGIN_FIELD.getId());
        username.setSizeFull();

        loginForm.addComponent(new Label(Msg.getMessage("authentication.restore.way")));

        sms = new CheckBox("SMS");
        email = new CheckBox("Email");
        // The initial values are set before the listeners are attached, so they fire nothing, and
        // Email starts as the chosen channel.
        email.setValue(true);
        sms.setValue(false);

        // Each box sets the other to its negation, which keeps exactly one checked. The echo stops
        // because a Vaadin field fires a change event only when its value actually changes.
        // Checking SMS unchecks Email, whose listener then sets SMS to true, which it already is.
        sms.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> email.setValue(!sms.getValue()));

        email.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> sms.setValue(!email.getValue()));

        loginForm.addComponents(email, sms);

        HorizontalLayout buttonForm = new HorizontalLayout();
        buttonForm.setSpacing(true);
        buttonForm.setSizeFull();
        loginForm.addComponent(buttonForm);
        loginForm.setComponentAlignment(buttonForm, Alignment.MIDDLE_CENTER);
        buttonForm.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

        buttonForm.addComponent(send = GuiTools.createButton("authentication.send.name"));
        send.setWidth(8.0f, Sizeable.Unit.EM);
        send.addClickListener((Button.ClickListener & Serializable) event -> {
            try {
                final UserInfo user = systemUserPwdChanger.getUserInfo(username.getValue());

                // Anything other than a checked Email box selects SMS. The sender is looked up
                // before the expiry check, so a failed lookup is reported even for an expired
                // account.
                SystemUserPasswordSender sender = systemUserPwdChanger.getSenderByType(email.getValue() ? SystemUserPasswordSender.EMAIL : SystemUserPasswordSender.SMS);
                // An account whose expire date is in the past gets an error and no link. A null
                // expire date never counts as expired here.
                if (user.getExpireDate() != null && user.getExpireDate().before(new Date())) {
                    GuiTools.showErrorNotification(Msg.getMessage("authentication.error.pwdexpired.description"));
                } else {
                    sender.sendUrl(user);
                }
                // Reached after both the expired branch and the sent branch, so the panel is left
                // either way. An exception from lookup or sending skips this step and is shown as
                // an error notification instead.
                back.click();
            } catch (Exception e) {
                GuiTools.showErrorNotification(e.getMessage());
            } finally {
                // Runs on every path and clears any error indicator left on the Send button.
                send.setComponentError(null);
            }
        });

        buttonForm.addComponent(back = GuiTools.createButton("authentication.back.name"));
        back.setWidth(8.0f, Sizeable.Unit.EM);

        return loginForm;
    }

    private CssLayout buildLoginInformation() {
        final CssLayout loginInformation = new CssLayout();
        loginInformation.setStyleName("login-information");
        final Label loginInfoText = new Label(Msg.getMessage("loginpagetext", App.getInstance().getVersion(), App.getInstance().getBuild()), ContentMode.HTML);
        loginInformation.addComponent(loginInfoText);
        return loginInformation;
    }

    @Override
    public DomId getDomId() {
        return null;
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    public Button getBackButton() {
        return back;
    }

    public void setUserNameValue(String login) {
        username.setValue(login);
    }
}
