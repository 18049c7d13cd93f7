/*
 * Asks the user to confirm a domain deletion by showing the domain's usages and requiring the
 * domain name to be typed back exactly. The OK button follows the typed text on every change, and
 * onClose checks the value once more before calling the OnConfirmListener, so the callback runs
 * only after an OK with a matching name.
 */
package org.cyberix.wifi.customer.samples.domains;

import com.vaadin.server.UserError;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

public class DomainDependenciesDialog extends LockingDialog<Domain> implements SimpleDialog.Listener {

	private final OnConfirmListener onConfirmListener;
	private final String selectedDomainShortName;

	private final TextField domainNameField = new TextField();

	public DomainDependenciesDialog(String caption, String tooltip, String usages, String selectedDomain, OnConfirmListener onConfirm) {
		super(tooltip, null, TabManId.domainTree);
		this.onConfirmListener = onConfirm;
		this.selectedDomainShortName = selectedDomain;

		final ComponentContainer content = getDialogContent();

		final Label label = new Label(caption, ContentMode.HTML);
		content.addComponent(label);

		// The usages text is read-only and not word-wrapped, so each of its lines stays unbroken
		// and cannot be edited.
		final TextArea usagesListField = GuiTools.createSimpleTextArea("", "", 65535);
		usagesListField.setCaption(null);
		usagesListField.setRows(30);
		usagesListField.setValue(usages);
		usagesListField.setReadOnly(true);
		usagesListField.setWordwrap(false);
		content.addComponent(usagesListField);

		domainNameField.setCaption(Msg.getMessage("view.domain.delete.confirm.checkDomainName.description"));
		domainNameField.setInputPrompt(selectedDomain);
		domainNameField.setWidth("100%");
		// The intersection cast makes the lambda serializable; the comparison is case-sensitive,
		// so "Shop" does not match "shop".
		domainNameField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) e -> {
			setOkButtonEnabled(e.getText().equals(selectedDomainShortName), Msg.getMessage("view.domain.delete.confirm.checkDomainName.notMatch"));
		});
		content.addComponent(domainNameField);

		content.setSizeFull();
		setOkButtonName(Msg.getMessage("view.domain.button.confirm"));
		// Starts disabled because the field is empty when the dialog opens.
		setOkButtonEnabled(false, Msg.getMessage("view.domain.delete.confirm.checkDomainName.notMatch"));
		setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
		setMinWidth(600);
		setListener(this);
	}

	@Override
	public boolean onClose(SimpleDialog.ResponseType responseType) {
		// Any non-OK response returns true without calling the listener.
		if (responseType != SimpleDialog.ResponseType.OK)
			return true;

		if (domainNameField.getValue().equals(selectedDomainShortName)) {
			onConfirmListener.onConfirm();
			return true;
		}
		// On a mismatch the field is marked with an error and false is returned without calling
		// the listener.
		domainNameField.setComponentError(new UserError(Msg.getMessage("view.domain.delete.confirm.checkDomainName.notMatch")));
		return false;
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
