/*
 * Controller for users in the pms category. The constructor adds a configuration tab and a limits
 * tab to the dialog, after the statistics tab that the superclass already added. Add, copy and
 * edit each open the dialog on the configuration tab. A save from that tab reports "name/domain"
 * followed by the saveUser message to the listener. Per-category swapping is done in
 * HotspotUsersController; this class adds its tabs once and never swaps them.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersEditModel;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.ConfigDialogTab;
import org.cyberix.wifi.customer.samples.users.masterdialog.LimitsDialogTab;

public class HotelsUsersController extends RadiusUsersControllerWithStatistics {

    private static final String CONFIG_TAB_ID = "hotels_config";
    private static final String LIMITS_TAB_ID = "hotels_limits";

    public HotelsUsersController(TabManId tabManId, OperationFinishedListener finishedListener) {
        super(tabManId, finishedListener);
        // The save handler passes the certificate choice and period on to saveUser, then reports
        // the edited user's name and domain.
        masterDialog.addTab(new ConfigDialogTab(CONFIG_TAB_ID, User.Category.pms, false, (oldUser, newUser, certNeeded,
                certPeriod, editMode) -> {
            String msg = WiFiUsersEditLogic.saveUser(oldUser, newUser, certNeeded, certPeriod, editMode);
            finishedListener.operationFinished(newUser.getName() + "/" +
                    newUser.getDomain() + " " + msg);
        }, () -> masterDialog.close(), tabManId));
        // Passes null where RegularUsersController supplies a limits save callback.
        masterDialog.addTab(new LimitsDialogTab(LIMITS_TAB_ID, User.Category.pms, null, () -> masterDialog.close(), tabManId));
    }

    @Override
    public void addUser(User.Category category) {
        // The category argument is ignored. showOnly opens the configuration tab with no user in
        // add mode.
        masterDialog.showOnly(CONFIG_TAB_ID, null, EditMode.add);
    }

    @Override
    public void copyUser(User user) {
        // Copy and edit reload the user first. A null result stops the method without opening the
        // dialog.
        User user2 = WiFiUsersEditLogic.reloadUser(user);
        if (user2 == null) {
            return;
        }
        masterDialog.show(CONFIG_TAB_ID, user2, EditMode.copy);
    }

    @Override
    public void editUser(User user) {
        User user2 = WiFiUsersEditLogic.reloadUser(user);
        if (user2 == null) {
            return;
        }
        masterDialog.show(CONFIG_TAB_ID, user2, EditMode.edit);
    }

    @Override
    public RadiusUsersEditModel getEditModel() {
        return RadiusUsersEditModel.fullAccess;
    }
}
