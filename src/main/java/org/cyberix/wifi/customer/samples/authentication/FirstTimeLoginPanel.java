/*
 * Builds the first-login screen that asks the user to change their password. It shows a notice,
 * three password fields limited by hint to 1–253 Latin characters, "change now" and "change later"
 * buttons, and a footer with the application version and build. The panel adds no button
 * listeners: callers get the buttons through getters and call validate, which marks bad fields and
 * reports through StringBuilders that the caller passes in.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.PasswordField;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Panel for the first login user.
 */
public class FirstTimeLoginPanel extends CssLayout implements ITabbedView {

	public static final String VIEW_NAME = "FirstTimeLoginPanel";

	private Button changeNowButton;
	private Button changeLaterButton;

	private PasswordField oldPassword;
	private PasswordField newPassword;
	private PasswordField confirmPassword;

	/**
	 * Creates a new login panel.
	 */
	public FirstTimeLoginPanel() {
		buildUI();
	}

	/**
	 * The notice and form go into a centered vertical layout, and the version footer is added
	 * after it as a sibling.
	 */
	private void buildUI() {
		addStyleName("login-screen");

		Label needChangePwd = new Label(Msg.getMessage("auth_user.first_login.notif.change_pwd"), ContentMode.HTML);
		needChangePwd.setStyleName("change-pwd-label");
		Component changePwdForm = buildChangePasswordForm();

		VerticalLayout centeringLayout = new VerticalLayout();
		centeringLayout.setStyleName("change-pwd-layout");
		centeringLayout.addComponent(needChangePwd);
		centeringLayout.addComponent(changePwdForm);
		centeringLayout.setComponentAlignment(changePwdForm, Alignment.MIDDLE_CENTER);

		CssLayout loginInformation = buildLoginInformation();

		addComponent(centeringLayout);
		addComponent(loginInformation);
	}

	private Component buildChangePasswordForm() {
		FormLayout passwordsLayout = new FormLayout();
		passwordsLayout.addStyleName("change-pwd-form");
		passwordsLayout.setSizeUndefined();
		passwordsLayout.setMargin(false);
		passwordsLayout.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);
		passwordsLayout.removeAllComponents();

		// Disable auto filling for child fields
		GuiTools.preventChildFieldsFromAutoFill(passwordsLayout);

		// The field is assigned inside addComponent; validate reads these fields, which works
		// because the constructor always builds the UI first.
		passwordsLayout.addComponent(oldPassword
				= new PasswordField(Msg.getMessage("auth_user.first_login.oldPassword.caption")));
		// Each field gets a hint limiting it to 1–253 characters, Latin letters only; the cast
		// adapts the v7 PasswordField to the Hint API.
		new Hint()
				.length(1, 253)
				.onlyLatin(true)
				.addTo((AbstractField) oldPassword);

		passwordsLayout.addComponent(newPassword
				= new PasswordField(Msg.getMessage("auth_user.first_login.newPassword.caption")));
		new Hint()
				.length(1, 253)
				.onlyLatin(true)
				.addTo((AbstractField) newPassword);

		passwordsLayout.addComponent(confirmPassword
				= new PasswordField(Msg.getMessage("auth_user.first_login.confirmPassword.caption")));
		new Hint()
				.length(1, 253)
				.onlyLatin(true)
				.addTo((AbstractField) confirmPassword);

		VerticalLayout vl = new VerticalLayout();
		vl.setSizeUndefined();
		vl.setMargin(false);

		Component buttonsLayout = buildButtonsLayout();
		vl.addComponent(passwordsLayout);
		vl.addComponent(buttonsLayout);
		vl.setComponentAlignment(buttonsLayout, Alignment.MIDDLE_CENTER);

		return vl;
	}

	private Component buildButtonsLayout() {
		HorizontalLayout horizontalLayout = new HorizontalLayout();
		horizontalLayout.setWidthUndefined();
		horizontalLayout.setSpacing(true);

		horizontalLayout.addComponent(
				changeNowButton = GuiTools.createButton("auth_user.first_login.changeNowButton.caption"));
		horizontalLayout.addComponent(
				changeLaterButton = GuiTools.createButton("auth_user.first_login.changeLaterButton.caption"));

		horizontalLayout.setComponentAlignment(changeNowButton, Alignment.BOTTOM_CENTER);
		horizontalLayout.setComponentAlignment(changeLaterButton, Alignment.BOTTOM_CENTER);

		return horizontalLayout;
	}

	private CssLayout buildLoginInformation() {
		CssLayout loginInformation = new CssLayout();
		loginInformation.setStyleName("login-information");
		// The localized page text takes the application version and build as message arguments and
		// is rendered as HTML.
		Label loginInfoText = new Label(
				Msg.getMessage("loginpagetext",
						App.getInstance().getVersion(),
						App.getInstance().getBuild()),
				ContentMode.HTML);
		loginInformation.addComponent(loginInfoText);

		return loginInformation;
	}

	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	public DomId getDomId() {
		// No DOM id is assigned to this view.
		return null;
	}

	public Button getChangeNowButton() {
		return changeNowButton;
	}

	public Button getChangeLaterButton() {
		return changeLaterButton;
	}

	/**
	 * Both builders are output parameters: errors are appended to validErrorMsg, each with a
	 * leading newline and label, and password always receives the confirm value, even when a check
	 * fails. The caller must check that validErrorMsg is still empty before using the password.
	 * Example: new "a1" and confirm "a2" append the confirm error and put "a2" into password.
	 */
	public void validate(StringBuilder validErrorMsg, StringBuilder password) {
		clearComponentErrors();
		// The old password is checked against the stored password of the current user, and the
		// error is marked on the old-password field.
		if (!oldPassword.getValue().equals(CurrentUser.get().getPassword())) {
			String str = Msg.getMessage("auth_user.first_login.oldPassword.error");
			validErrorMsg.append("\n Old password error = ").append(str);
			oldPassword.setComponentError(new SystemError(str));
		}

		// On a mismatch, only the confirm field is marked; the new-password field gets no error.
		if (!newPassword.getValue().equals(confirmPassword.getValue())) {
			String str = Msg.getMessage("auth_user.first_login.confirmPassword.error");
			validErrorMsg.append("\n Confirm password error = ").append(str);
			confirmPassword.setComponentError(new SystemError(str));
		}

		password.append(confirmPassword.getValue());
	}

	/**
	 * Only the old and confirm fields ever get errors, so clearing these two removes every mark
	 * left by a previous submit.
	 */
	private void clearComponentErrors() {
		oldPassword.setComponentError(null);
		confirmPassword.setComponentError(null);
	}
}
