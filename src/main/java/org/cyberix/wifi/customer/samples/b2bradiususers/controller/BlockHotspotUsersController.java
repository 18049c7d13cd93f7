package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import java.util.Collection;

import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessList;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsDialog;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsEditLogic;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.masterdialog.UserMasterDialog;

/**
 * Runs add, edit and delete of hotspot access lists through one shared dialog, then asks the
 * caller to refresh via the listener.
 */
public class BlockHotspotUsersController {
    private final OperationFinishedListener finishedListener;
    private final TabManId tabManId;
    /**
     * editing dialog
     */
    protected UserMasterDialog masterDialog;
    private HotspotAccessListsDialog dialog;


    /**
     *
     * @param tabManId tab manager
     * @param finishedListener listener causing table from caller class to be refreshed
     * after user has been modified
     */
    public BlockHotspotUsersController(TabManId tabManId, OperationFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
        this.tabManId = tabManId;
        masterDialog = new UserMasterDialog(tabManId);
        // The dialog is built once and reused, so each entry point must call setObject before
        // show.
        dialog = new HotspotAccessListsDialog("title", finishedListener);
    }

    public void addHotspotAccessList() {
        // A null object opens the dialog for a new access list.
        dialog.setObject(null);
        dialog.show();
    }

    /**
     * start editing of existing user
     * @param user user selected for editing
     * @throws NbiObjectNotFoundException if user to be edited was already deleted from system
     */
    public void editHotspotAccessList(HotspotAccessList user) throws NbiObjectNotFoundException {
        // Reloads before editing so the dialog shows the stored state; a list that no longer
        // exists surfaces as NbiObjectNotFoundException.
        HotspotAccessList user2 = HotspotAccessListsEditLogic.reloadItem(user);
        dialog.setObject(user2);
        dialog.show();
    }

    /**
     * delete selected user(s)
     * @param users list of selected users
     * @param needConfirmation should show confirm deletion dialog
     */
    public void deleteHotspotAccessLists(Collection<HotspotAccessList> users, boolean needConfirmation) {
        // With confirmation, refresh runs from the dialog callback, only after the user acts;
        // without it, deletion happens here and refresh follows at once.
        if (needConfirmation) {
            HotspotAccessListsEditLogic.createDeleteUserDialog(users, () -> {
                finishedListener.operationFinished(null);
            }).show(tabManId, users);
        } else {
            HotspotAccessListsEditLogic.deleteUsersWithoutDialog(users, true);
            // A null message means refresh only, with no name to report.
            finishedListener.operationFinished(null);
        }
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
