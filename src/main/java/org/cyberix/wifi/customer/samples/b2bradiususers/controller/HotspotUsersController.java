/*
 * Serves both hotspot and bras users from one dialog. The constructor builds a configuration tab
 * and a limits tab for each category but adds none of them. Each call to addUser, editUser or
 * showStatistics puts the tabs for the user's category into the dialog just before showing it.
 * Both configuration tabs share one save handler. copyUser is not overridden, so it throws
 * UnsupportedOperationException from RadiusUsersControllerWithStatistics.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersEditModel;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.ConfigDialogTab;
import org.cyberix.wifi.customer.samples.users.masterdialog.LimitsDialogTab;

public class HotspotUsersController extends RadiusUsersControllerWithStatistics {
    private static final String HOTSPOT_TAB_ID = "hotspot_config";
    private static final String BRAS_TAB_ID = "bras_config";
    private static final String HOTSPOT_LIMITS_TAB_ID = "hotspot_limits";
    private static final String BRAS_LIMITS_TAB_ID = "bras_limits";
    /**
     * The tabs are kept in fields so the same instances can be added to and removed from the
     * dialog on each call.
     */
    private ConfigDialogTab hotspotConfigTab;
    private ConfigDialogTab brasConfigTab;
    private LimitsDialogTab hotspotLimitsTab;
    private LimitsDialogTab brasLimitsTab;

    public HotspotUsersController(TabManId tabManId, OperationFinishedListener finishedListener) {
        super(tabManId, finishedListener);
        // The certificate arguments are dropped, and saveUser is called with only the old user,
        // new user and edit mode. The listener then gets "name/domain" followed by the message.
        ConfigDialogTab.UserSaveHandler saveHandler = (oldUser, newUser, certificateNeeded, certificateValidityPeriod, editMode) -> {
            String msg = WiFiUsersEditLogic.saveUser(oldUser, newUser, editMode);
            finishedListener.operationFinished(newUser.getName() + "/" +
                    newUser.getDomain() + " " + msg);
        };
        hotspotConfigTab = new ConfigDialogTab(HOTSPOT_TAB_ID, User.Category.hotspot, false,
                saveHandler, () -> masterDialog.close(), tabManId);
        brasConfigTab = new ConfigDialogTab(BRAS_TAB_ID, User.Category.bras, false,
                saveHandler, () -> masterDialog.close(), tabManId);
        hotspotLimitsTab = new LimitsDialogTab(HOTSPOT_LIMITS_TAB_ID, User.Category.hotspot, null, () -> masterDialog.close(), tabManId);
        brasLimitsTab = new LimitsDialogTab(BRAS_LIMITS_TAB_ID, User.Category.bras, null, () -> masterDialog.close(), tabManId);
    }

    @Override
    public void addUser(User.Category category) {
        // Any category other than hotspot, including null, takes the bras branch. Only the
        // configuration tab is added here, and showOnly is used to open it.
        if (category == User.Category.hotspot) {
            masterDialog.addTab(hotspotConfigTab);
            masterDialog.showOnly(HOTSPOT_TAB_ID, null, EditMode.add);
        } else {
            masterDialog.addTab(brasConfigTab);
            masterDialog.showOnly(BRAS_TAB_ID, null, EditMode.add);
        }
    }

    @Override
    public void editUser(User user) {
        User user2 = WiFiUsersEditLogic.reloadUser(user);
        if (user2 == null) {
            return;
        }
        // The other category's pair is removed first, so tabs left by an earlier call for a
        // different category are taken out before this category's pair is added.
        if (user2.getCategory() == User.Category.hotspot) {
            masterDialog.removeTab(brasConfigTab, brasLimitsTab);
            masterDialog.addTab(hotspotConfigTab, hotspotLimitsTab);
            masterDialog.show(HOTSPOT_TAB_ID, user2, EditMode.edit);
        } else {
            masterDialog.removeTab(hotspotConfigTab, hotspotLimitsTab);
            masterDialog.addTab(brasConfigTab, brasLimitsTab);
            masterDialog.show(BRAS_TAB_ID, user2, EditMode.edit);
        }
    }

    @Override
    public RadiusUsersEditModel getEditModel() {
        return RadiusUsersEditModel.fullAccess;
    }

    /**
     * Unlike the parent, this version also swaps in the configuration and limits tabs for the
     * user's category before opening statistics.
     */
    @Override
    public void showStatistics(User user) {
        User user2 = WiFiUsersEditLogic.reloadUser(user);
        if (user2 == null) {
            return;
        }
        if (user2.getCategory() == User.Category.hotspot) {
            masterDialog.removeTab(brasConfigTab, brasLimitsTab);
            masterDialog.addTab(hotspotConfigTab, hotspotLimitsTab);
        } else {
            masterDialog.removeTab(hotspotConfigTab, hotspotLimitsTab);
            masterDialog.addTab(brasConfigTab, brasLimitsTab);
        }
        // Opens on the "stat" tab with a null edit mode, the same way as the parent method.
        masterDialog.show("stat", user2, null);
    }
}
