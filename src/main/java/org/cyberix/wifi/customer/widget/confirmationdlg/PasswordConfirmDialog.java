/*
 * Asks the user to re-enter their password in a dialog that offers only an OK button, then checks
 * the entry against the current user's stored password. The dialog is its own close listener, so
 * onClose runs the check: a match calls the listener passed to the constructor, while a mismatch
 * shows an error notification.
 */
package org.cyberix.wifi.customer.widget.confirmationdlg;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.GuiTools;

public class PasswordConfirmDialog extends SimpleDialog<String> implements SimpleDialog.Listener {

	public interface PasswdMatchListener {
		public void onMatch();
	}

	private PasswdMatchListener onMatchListener;
	private final PasswordField passwordField = new PasswordField();

	public PasswordConfirmDialog(PasswdMatchListener onMatch) {
		super(Msg.getMessage("authentication.password.description"), null);

		this.onMatchListener = onMatch;
		setCancelButtonVisibile(false);
		setOkButtonName("OK");
		setOkButtonDescription("");

		//
		// Content
		//
		final ComponentContainer content = this.getDialogContent();
		passwordField.setWidth("100%");
		content.addComponent(passwordField);
		content.setSizeFull();

		// Without registering itself here, onClose would never run and no password check would
		// happen.
		setListener(this);
	}

	@Override
	public boolean onClose(ResponseType responseType) {
		// Any response other than OK returns true without checking the password or calling the
		// listener.
		if (responseType != ResponseType.OK) {
			return true;
		}

		UserInfo userInfo = CurrentUser.get();
		if (userInfo.getPassword().equals(passwordField.getValue())) {
			onMatchListener.onMatch();
			return true;
		}

		GuiTools.showNotification(Msg.getMessage("dialog.password.notmatch"), Notification.Type.ERROR_MESSAGE);
		// Only a mismatch returns false; every other path returns true.
		return false;
	}

}
