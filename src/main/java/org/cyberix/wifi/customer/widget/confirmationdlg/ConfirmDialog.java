/*
 * A confirmation window built by DefaultConfirmDialogFactory and added to a UI by show(UI,
 * Listener, boolean). The answer is kept as a three-state Boolean: null means cancelled, true
 * means OK, and false means the "not OK" answer. The factory records the answer through
 * setConfirmed, and callers read it back through isConfirmed and isCanceled. The buttons and label
 * are handed in through setters, and the window itself only stores them.
 */
package org.cyberix.wifi.customer.widget.confirmationdlg;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;

import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;

/**
 * Window asking the user to confirm. A factory builds its content and buttons and records the
 * choice through setConfirmed; the listener is told when the window closes.
 */
public class ConfirmDialog extends SimpleDialogComponent {

    /**
     * Null while no choice was recorded: the dialog was cancelled.
     */
    private Boolean confirmed;
    /**
     * Kept for getListener; only show(UI, Listener, boolean) assigns it.
     */
    private Listener listener;
    private Button okButton;
    private Button cancelButton;
    private Label messageLabel;

    /**
     * Shows a modal dialog with OK and Cancel buttons.
     */
    public static ConfirmDialog show(UI ui, String caption, String message, String okCaption, String cancelCaption,
                                     Listener listener) {
        ConfirmDialog dialog = new DefaultConfirmDialogFactory().create(caption, message, okCaption, cancelCaption);
        // Both static forms always open the dialog as modal.
        dialog.show(ui, listener, true);
        return dialog;
    }

    /**
     * Shows a modal dialog with OK, "not OK" and Cancel buttons; Cancel leaves it cancelled.
     */
    public static ConfirmDialog show(UI ui, String caption, String message, String okCaption, String cancelCaption,
                                     String notOkCaption, Listener listener) {
        ConfirmDialog dialog = new DefaultConfirmDialogFactory().create(caption, message, okCaption, cancelCaption,
                notOkCaption);
        dialog.show(ui, listener, true);
        return dialog;
    }

    /**
     * Modality and centring are set before addWindow, so the window is attached already
     * configured.
     */
    public void show(UI ui, Listener listener, boolean modal) {
        this.listener = listener;
        setModal(modal);
        center();
        ui.addWindow(this);
    }

    public boolean isConfirmed() {
        // Boolean.TRUE.equals avoids unboxing a null, so an unanswered dialog gives false instead
        // of a NullPointerException.
        return Boolean.TRUE.equals(confirmed);
    }

    public boolean isCanceled() {
        // An answer of setConfirmed(false) is neither confirmed nor cancelled, so callers must
        // check both methods to tell the three outcomes apart.
        return confirmed == null;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public Listener getListener() {
        return listener;
    }

    public Button getOkButton() {
        return okButton;
    }

    public void setOkButton(Button okButton) {
        this.okButton = okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(Button cancelButton) {
        this.cancelButton = cancelButton;
    }

    public void setMessageLabel(Label messageLabel) {
        this.messageLabel = messageLabel;
    }

    /**
     * Told once when the dialog closes, whatever the choice.
     */
    public interface Listener extends Serializable {
        void onClose(ConfirmDialog dialog);
    }

    public interface Factory extends Serializable {
        ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption);
    }
}
