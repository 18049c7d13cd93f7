/*
 * Dialog that locks its object through Locker while it is open. setObject takes the lock and
 * stores the Locker result, show() acts on that result (refuse, show with a notice, or show), and
 * close() or an aborted opening releases the lock. setObject has to be called before show(), and
 * each show() uses up the stored result.
 */
package org.cyberix.wifi.customer.component.dialog;

import com.vaadin.ui.Component;

import java.util.Collection;

import org.cyberix.ui.ILock;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;

/**
 * Dialog that locks its object while the dialog is open
 */
public class LockingDialog<T extends ILock> extends SimpleDialog<T> {

	/**
	 * Set only for objects with a non-null id; non-null means a lock is held and must be released.
	 */
	private ILock lockableObject = null;
	private TabManId tabManId;
	/**
	 * Result of the last Locker.tryLock; it decides what show() does.
	 */
	private Locker.Action lockAction = Locker.Action.IGNORE;

	/**
	 * Create a locking dialog
	 * @param dialogTitle - common title for the dialog
	 * @param dialogContent - common content panel for the dialog
	 * @param tabManId - tab id in session
	 */
	public LockingDialog(final String dialogTitle, final Component dialogContent, final TabManId tabManId) {
		super(dialogTitle, dialogContent);
		this.tabManId = tabManId;
	}

	@Override
	public void show() {
		// No lock taken (no object, or an object without an id): show normally.
		if (lockableObject != null) {
			switch (lockAction) {
				case DENY:
					if (action != null) {
						// The listener is told the dialog was cancelled before it is closed;
						// close() also releases the lock.
						action.onClose(ResponseType.CANCEL);
					}
					close();
					GuiTools.showErrorNotification(	Msg.getMessage("lockingdialog.error.locked"));
					break;
				case NOTIFY:
					super.show();
					Collection<UserInfo> users = Locker.getLockingUsers(lockableObject);
					// users.size() - 1 counts the other holders: exactly one other gives the
					// single-user message, and any other count, including zero, gives the count
					// message.
					if (users.size() - 1 == 1) {	// minus me
						GuiTools.showNotification(Msg.getMessage("lockingdialog.notification.locked.one", users.iterator().next().getLogin()));
					} else {
						GuiTools.showNotification(Msg.getMessage("lockingdialog.notification.locked.multiple", users.size() - 1 ));
					}
					break;
				case IGNORE:
					super.show();
					break;
				default:
					break;
			}
			// Resets the stored result, so a later show() without a new setObject does not see the
			// old lock decision.
			lockAction = Locker.Action.DEFAULT;
		} else {
			super.show();
		}
	}

	@Override
	public void setObject(T object) {
		super.setObject(object);
		// Objects without an id (not yet saved) are never locked.
		if (isValidObject(object)) {
			lockableObject = object;
			lockAction = Locker.tryLock(lockableObject, tabManId);
		}
	}

	private boolean isValidObject(T object) {
		return object != null && object.getId() != null;
	}

	@Override
	public void close() {
		// Unlocks before the window closes, on every close path of the base dialog.
		unlockObject();
		super.close();
	}

	private void unlockObject() {
		if (lockableObject != null) {
			Locker.unlock(lockableObject);
			lockableObject = null;
		}
	}

	@Override
	public void stopOpeningAndShowObjectNotFoundError() {
		// Releases the lock before the base class clears the object, because setObject(null) does
		// not unlock.
		unlockObject();
		super.stopOpeningAndShowObjectNotFoundError();
	}

}
