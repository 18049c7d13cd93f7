/*
 * Modal window that puts the caller's content above a footer with OK and Cancel buttons and keeps
 * a typed object for the caller. Every closing path (OK click, Cancel click, the window's close
 * control and doOK) asks the Listener through onClose, and a false answer stops close() from being
 * called. closingHandled marks closes already approved by the buttons or doOK, so the window close
 * listener does not ask the Listener a second time. validate() walks the content tree and stops at
 * the first field that fails validation.
 */
package org.cyberix.wifi.customer.component.dialog;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.tools.GuiTools;

public class SimpleDialog<T> extends SimpleDialogComponent {

	/**
	 * Protected so subclasses can notify the listener themselves, as LockingDialog does when it
	 * refuses to open.
	 */
	protected Listener action;
	private final HorizontalLayout buttonsPanel;
	private Button okButton;
	private Button cancelButton;
	private final ComponentContainer dialogContent;
	private T object;
	/**
	 * True only while a button handler or doOK is calling close(), so the close listener returns
	 * early for that call.
	 */
	private boolean closingHandled;

	public SimpleDialog(final String dialogTitle, final Component content) {
		super(dialogTitle);
		this.setModal(true);

		final VerticalLayout contentRoot = new VerticalLayout();
		// A container is used as it is, so getDialogContent returns the caller's own container;
		// other components are wrapped, and null leaves an empty layout.
		if (content instanceof ComponentContainer) {
			this.dialogContent = (ComponentContainer) content;
		} else {
			this.dialogContent = new VerticalLayout();
			if (content != null) {
				this.dialogContent.addComponent(content);
			}
		}
		contentRoot.addComponent(dialogContent);
		contentRoot.setMargin(true);
		contentRoot.setSpacing(false);
		this.setContent(contentRoot);
		this.setSizeUndefined();

		// Add OK/Cancel buttons
		buttonsPanel = new HorizontalLayout();
		buttonsPanel.setMargin(false);
		buttonsPanel.setSpacing(true);
		contentRoot.addComponent(buttonsPanel);
		makeFooter(buttonsPanel);

		okButton = GuiTools.createButton("view.users.button.save", "view.msg.button.descr.save");
		okButton.setIcon(FontAwesome.SAVE);
		okButton.addClickListener((Button.ClickListener & Serializable) event -> {
			boolean bClose = true;
			if (action != null) {
				bClose = action.onClose(ResponseType.OK);
			}
			if (bClose) {
				// Set around close() so the close listener skips the second onClose, and reset
				// afterwards so a later close from the window control still consults the listener.
				closingHandled = true;
				close();
				closingHandled = false;
			}
		});
		buttonsPanel.addComponent(okButton);
		buttonsPanel.setComponentAlignment(okButton, Alignment.MIDDLE_CENTER);

		cancelButton = GuiTools.createButton("view.users.button.cancel", "view.msg.button.descr.cancel");
		cancelButton.setIcon(FontAwesome.BAN);
		cancelButton.addClickListener((Button.ClickListener & Serializable) event -> {
			boolean bClose = true;
			if (action != null) {
				bClose = action.onClose(ResponseType.CANCEL);
			}
			if (bClose) {
				closingHandled = true;
				close();
				closingHandled = false;
			}
		});
		buttonsPanel.addComponent(cancelButton);
		buttonsPanel.setComponentAlignment(cancelButton, Alignment.MIDDLE_CENTER);

		// Handle closing of the window
		addCloseListener((Window.CloseListener & Serializable) closeEvent -> {
			if (closingHandled) {
				return;
			}
			boolean bClose = true;
			// Notify the listener
			Log.L.info("Press close button: action = %s; event = %s", action, closeEvent);

			if (action != null) {
				bClose = action.onClose(ResponseType.CANCEL);
			}
			if (bClose) {
				close();
			}
		});
		setResizable(false);
		setDraggable(false);
		setResizeLazy(false);
		setStyleName("overflow-y-always");
	}

	/**
	 * Set listener called when the dialog is closing
	 */
	public void setListener(Listener listener) {
		this.action = listener;
	}

	/**
	 * Returns false only when the OK button is disabled; it returns true even if the listener
	 * vetoes closing.
	 */
	public boolean doOK() {
		// Notify the listener
		boolean bClose = true;
		if (!okButton.isEnabled()) {
			return false;
		}
		Log.L.info("Call OK: action = %s", action);
		if (action != null) {
			bClose = action.onClose(ResponseType.OK);
		}

		if (bClose) {
			closingHandled = true;
			close();
			closingHandled = false;
		}
		return true;
	}

	/**
	 * The OK click handler was attached to the original button, so a replacement button has no
	 * handler until the caller adds one.
	 */
	public void setOkButton(final Button okButton) {
		buttonsPanel.replaceComponent(this.okButton, okButton);
		this.okButton = okButton;
	}

	public void setCancelButton(final Button cancelButton) {
		buttonsPanel.replaceComponent(this.cancelButton, cancelButton);
		this.cancelButton = cancelButton;
	}

	public void setOkButtonName(final String name) {
		okButton.setCaption(name);
	}

	public void setOkButtonDescription(final String description) {
		okButton.setDescription(description);
	}

	public void setOkButtonIcon(final FontAwesome icon) {
		okButton.setIcon(icon);
	}

	public void setCancelButtonName(final String name) {
		cancelButton.setCaption(name);
	}

	/**
	 * The field still refers to the removed button, so its setters keep working on a component
	 * that is no longer in the footer.
	 */
	public void removeCancelButton() {
		buttonsPanel.removeComponent(cancelButton);
	}

	public void removeOkButton() {
		buttonsPanel.removeComponent(okButton);
	}

	public void addButton(final Component button) {
		buttonsPanel.addComponent(button);
		buttonsPanel.setComponentAlignment(button, Alignment.MIDDLE_CENTER);
	}

	public void addButtonFirst(final Component button) {
		buttonsPanel.addComponentAsFirst(button);
		buttonsPanel.setComponentAlignment(button, Alignment.MIDDLE_CENTER);
	}

	public T getObject() {
		return object;
	}

	public void setObject(final T object) {
		this.object = object;
	}

	public ComponentContainer getDialogContent() {
		return dialogContent;
	}

	public HorizontalLayout getButtonsPanel() {
		return buttonsPanel;
	}

	/**
	 * Class querying if dialog currently open may be closed
	 */
	public interface Listener extends Serializable {
		/**
		 * Called when dialog is closing
		 * @param responseType type of closing response
		 * @return true to continue dialog closing, false to cancel closing
		 */
		boolean onClose(final ResponseType responseType);
	}

	public enum ResponseType {
		OK,
		CANCEL
	}

	/**
	 * An enabled button shows its caption as tooltip, a disabled one shows the reason; a disabled
	 * OK button also makes doOK return false.
	 */
	public void setOkButtonEnabled(final boolean enabled, final String
			disabledReason) {
		if (okButton != null) {
			okButton.setEnabled(enabled);
			okButton.setDescription(enabled ? okButton.getCaption() : disabledReason);
		}
	}

	public void setOkButtonVisibile(final boolean visible) {
		if (okButton != null) {
			okButton.setVisible(visible);
		}
	}

	public void setCancelButtonVisibile(final boolean visible) {
		if (cancelButton != null) {
			cancelButton.setVisible(visible);
		}
	}

	public void show() {
		// Centered before being added to the current UI.
		center();
		UI.getCurrent().addWindow(this);
	}

	public Button getOkButton() {
		return okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public boolean validate() {
		return validateTree(getDialogContent());
	}

	private boolean validateTree(Component component) {
		// A hidden component is skipped together with all of its children.
		if (!component.isVisible()) {
			// hidden fields do not validate
			return true;
		}
		if (component instanceof AbstractField) {
			final AbstractField<?> field = (AbstractField<?>)component;
			// Clears the previous error so a field that now passes loses its old marker.
			field.setComponentError(null);
			try {
				field.validate();
			} catch (Validator.InvalidValueException e) {
				ErrorMessage errorMessage = AbstractErrorMessage.getErrorMessageForException(e);
				field.setComponentError(errorMessage);
				return false;
			}
		} else if (component instanceof HasComponents) {
			final HasComponents container = (HasComponents)component;
			for (Component childComponent: container) {
				// Depth-first and stops at the first failure, so fields after it are not visited
				// and keep their old error markers.
				if(!validateTree(childComponent)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Abort dialog opening and show the error message saying that the
	 * object this dialog is working with was not found
	 */
	public void stopOpeningAndShowObjectNotFoundError() {
		// Only clears the object and shows the error; it does not close the window.
		setObject(null);
		GuiTools.showErrorNotification(Msg.getMessage("view.users.notFound"));
	}
}
