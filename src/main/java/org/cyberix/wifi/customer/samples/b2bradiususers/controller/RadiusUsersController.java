package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import java.util.Collection;

import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersEditModel;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.UserMasterDialog;

/**
 * Base for per-category controllers; each owns one UserMasterDialog that subclasses fill with tabs
 * in their constructors.
 */
public abstract class RadiusUsersController {
    /**
     * listener causing UI to be refreshed
     */
    protected final OperationFinishedListener finishedListener;
    private final TabManId tabManId;
    /**
     * editing dialog
     */
    protected UserMasterDialog masterDialog;

    /**
     *
     * @param tabManId tab manager
     * @param finishedListener listener causing table from caller class to be refreshed
     * after user has been modified
     */
    public RadiusUsersController(TabManId tabManId, OperationFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
        this.tabManId = tabManId;
        // Created here because subclass constructors run after this one and add their tabs to it.
        masterDialog = new UserMasterDialog(tabManId);
    }

    /**
     * start adding new to-be-added user in {@link org.cyberix.wifi.customer.samples.users.masterdialog.UserMasterDialog}
     */
    public abstract void addUser(User.Category category);

    /**
     * start copying of existing user
     * @param user user selected for copying
     */
    public abstract void copyUser(User user);

    /**
     * start editing of existing user
     * @param user user selected for editing
     * @throws NbiObjectNotFoundException if user to be edited was already deleted from system
     */
    public abstract void editUser(User user) throws NbiObjectNotFoundException;

    /**
     * Opens statistics for the given user; implementations reload the user first.
     */
    public abstract void showStatistics(User user) throws NbiObjectNotFoundException;

    /**
     * delete selected user(s)
     * @param users list of selected users
     * @param sendNotifications should notify users about deletion
     * @param needConfirmation should show confirm deletion dialog
     */
    public void deleteUsers(Collection<User> users, boolean sendNotifications, boolean needConfirmation) {
        // With confirmation, the message from the delete dialog reaches the listener through its
        // callback; otherwise the message from the immediate deletion is passed straight on.
        if (needConfirmation) {
            WiFiUsersEditLogic.createDeleteUserDialog(users, true, sendNotifications, msg -> finishedListener.operationFinished(msg)).show(tabManId, users);
        } else {
            finishedListener.operationFinished(WiFiUsersEditLogic.deleteUsersWithoutDialog(users, true, sendNotifications));
        }
    }

    /**
     * Default is no editing; controllers that allow it override to fullAccess.
     */
    public RadiusUsersEditModel getEditModel() {
        return RadiusUsersEditModel.none;
    }

    /**
     * listener invoked when user edit completes
     */
    public interface OperationFinishedListener {
        /**
         * listener invoked when user edit completes
         * @param message may contain name of added or edited user (if empty or null - list of
         * users must just be refreshed)
         */
        void operationFinished(String message);
    }
}
