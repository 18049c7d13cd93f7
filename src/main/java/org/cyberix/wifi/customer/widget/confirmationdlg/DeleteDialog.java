/*
 * Presets a locking confirm dialog for deletions: the constructor fills the title, message, OK
 * text, OK tooltip and cancel text from Msg keys, and the inherited setters can still replace them
 * before show.
 */
package org.cyberix.wifi.customer.widget.confirmationdlg;

import org.cyberix.ui.ILock;
import org.cyberix.ui.lang.Msg;

/**
 * Custom confirmation dialog for delete actions
 */
public class DeleteDialog<T extends ILock> extends LockingConfirmDialog<T> {
    public DeleteDialog() {
        setTitle(Msg.getMessage("DeleteDialog.defaultTitle"));
        setMessage(Msg.getMessage("DeleteDialog.defaultMessage"));
        setOkButtonText(Msg.getMessage("DeleteDialog.defaultOkButtonText"));
        setOkButtonTooltip(Msg.getMessage("DeleteDialog.defaultOkButtonTooltip"));
        setCancelButtonText(Msg.getMessage("DeleteDialog.defaultCancelButtonText"));
    }
}
