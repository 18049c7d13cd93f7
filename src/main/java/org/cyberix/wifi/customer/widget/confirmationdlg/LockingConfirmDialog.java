package org.cyberix.wifi.customer.widget.confirmationdlg;

import java.util.Collection;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.ILock;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;

/**
 * Confirmation dialog with locking
 */
public class LockingConfirmDialog<T extends ILock> {

    private static final Logger LOG = Log.FILE;

    private OnConfirmListener onConfirmListener;
    /**
     * The no-op default lets the cancel path run without a listener being set. onConfirmListener
     * has no default and must be set before the dialog is confirmed.
     */
    private OnCancelListener onCancelListener = () -> {};
    private String title;
    private String message;
    private String okButtonText;
    private String okButtonTooltip;
    private String cancelButtonText;
    /**
     * Captured when the object is constructed. A later change in Locker does not affect an
     * existing instance.
     */
    private Locker.OnSomethingLockedCommand onSomethingLockedCommand = Locker.getOnSomethingLockedCommand();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public String getOkButtonTooltip() {
        return okButtonTooltip;
    }

    public void setOkButtonTooltip(String okButtonTooltip) {
        this.okButtonTooltip = okButtonTooltip;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Sets a command for situation when chosen item to delete is locked by another tab.
     *
     * @param command command to execute. By default the one returned by {@link Locker#getOnSomethingLockedCommand()}
     */
    public void setOnItemsLockedCommand(Locker.OnSomethingLockedCommand command) {
        this.onSomethingLockedCommand = command;
    }

    /**
     * Opens a dialog. Proceed by locking items. Will execute onConfirm or onCancel if and only if
     * all items to maybeLocked are unlocked now. If some items are locked by another tabs,
     * onSomethingLockedCommand will be executed.
     *
     * @param tabId tab, opens a dialog
     * @param maybeLocked items, can be locked. These items will be checked and possibly locked
     */
    public void show(TabManId tabId, Collection<T> maybeLocked) {
        LOG.debug("Opening requested for %s", tabId.getId());
        // Runs only if doIfNotLocked lets it through, so the dialog is never shown when that check
        // fails.
        Locker.OnAllUnlockedCommand lockAndContinueShowing = () -> {

            ConfirmDialog.Listener listener = dialog -> {
                if (dialog.isConfirmed()) {
                    LOG.debug("Confirmed");
                    Locker.OnAllUnlockedCommand doSmthOnAllUnlockedCommand = () -> onConfirmListener.onConfirm();
                    // Confirmation goes through doIfNotLocked a second time instead of calling
                    // onConfirm directly.
                    Locker.doIfNotLocked(tabId, doSmthOnAllUnlockedCommand, onSomethingLockedCommand, maybeLocked);
                } else {
                    LOG.debug("Canceled");
                    onCancelListener.onCancel();
                }
                // Items are unlocked after either answer, including after a confirmation that the
                // lock check blocked.
                maybeLocked.forEach(Locker::unlock);
            };

            // Used when tryLock returns DENY. Locks are released at once, onConfirm runs without a
            // lock check, and a cancel does not call onCancelListener.
            ConfirmDialog.Listener onErrorListener = dialog -> {
                LOG.error("Unexpected behavior. Disabling locking in this deleting operation");
                maybeLocked.forEach(Locker::unlock);
                if (dialog.isConfirmed()) {
                    onConfirmListener.onConfirm();
                }
            };

            Locker.Action mustAlwaysAllow = Locker.tryLock(maybeLocked, tabId, true);
            ConfirmDialog.Listener finalListener = mustAlwaysAllow != Locker.Action.DENY ? listener : onErrorListener;
            GuiTools.showConfirmDialog(title, message, okButtonText, okButtonTooltip, cancelButtonText, finalListener);

        };

        Locker.doIfNotLocked(tabId, lockAndContinueShowing, onSomethingLockedCommand, maybeLocked);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
