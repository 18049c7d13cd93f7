/*
 * Controller for one configurable category; the factory uses it for enterprise and equipment
 * users. The category given to the constructor drives both the configuration tab and the limits
 * tab. Each tab has its own save callback that reports to the listener. Add, copy and edit open
 * the configuration tab. The static needToRecreateCertificate compares two versions of a user.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersEditModel;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.ConfigDialogTab;
import org.cyberix.wifi.customer.samples.users.masterdialog.LimitsDialogTab;

public class RegularUsersController extends RadiusUsersControllerWithStatistics {
    private static final String CONFIG_TAB_ID = "config";
    /**
     * Id of the limits tab.
     */
    private static final String LIMITSAB_ID = "limits";

    public RegularUsersController(TabManId tabManId, OperationFinishedListener finishedListener, User.Category category) {
        super(tabManId, finishedListener);
        // The configuration save forwards the certificate choice and period to saveUser and
        // reports the edited user's name and domain.
        masterDialog.addTab(new ConfigDialogTab(CONFIG_TAB_ID, category, true, (oldUser, newUser, certNeeded,
                certPeriod, editMode) -> {
            String msg = WiFiUsersEditLogic.saveUser(oldUser, newUser, certNeeded, certPeriod, editMode);
            finishedListener.operationFinished(newUser.getName() + "/" +
                    newUser.getDomain() + " " + msg);
        }, () -> masterDialog.close(), tabManId));
        // The limits save calls saveUser with a null edit mode. It reports the original user's
        // name and domain, not the edited user's.
        masterDialog.addTab(new LimitsDialogTab(LIMITSAB_ID, category, (oldUser, user) -> {
            String msg = WiFiUsersEditLogic.saveUser(oldUser, user, null);
            finishedListener.operationFinished(oldUser.getName() + "/" +
                    oldUser.getDomain() + " " + msg);

        }, () -> masterDialog.close(), tabManId));
    }

    @Override
    public void addUser(User.Category category) {
        // The category argument is ignored; the tab uses the category fixed in the constructor.
        masterDialog.showOnly(CONFIG_TAB_ID, null, EditMode.add);
    }

    @Override
    public void copyUser(User user) {
        // Copy and edit reload the user first. A null result returns without opening the dialog.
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

    /**
     * Returns true only when original is non-null, at least one of eight fields differs by
     * compareToWithNull, and original has a non-blank client certificate path. For example,
     * changing only the email of a user with a certificate path gives true, while the same change
     * with a blank path gives false. Edited must be non-null whenever original is.
     */
    public static boolean needToRecreateCertificate(User original, User edited) {
        boolean result = false;
        if (original != null) {
            if (Tools.compareToWithNull(original.getPwd(), edited.getPwd()) != 0 ||
                    Tools.compareToWithNull(original.getDomain(), edited.getDomain()) != 0 ||
                    Tools.compareToWithNull(original.getEmail(), edited.getEmail()) != 0 ||
                    Tools.compareToWithNull(original.getOrganization(), edited.getOrganization()) != 0 ||
                    Tools.compareToWithNull(original.getCountry(), edited.getCountry()) != 0 ||
                    Tools.compareToWithNull(original.getState(), edited.getState()) != 0 ||
                    Tools.compareToWithNull(original.getDivision(), edited.getDivision()) != 0 ||
                    Tools.compareToWithNull(original.getLocation(), edited.getLocation()) != 0) {
                // StringUtils.isBlank counts null, empty and whitespace-only paths as blank.
                if (!StringUtils.isBlank(original.getClientCrtPath())) {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Overrides the base default of none.
     */
    @Override
    public RadiusUsersEditModel getEditModel() {
        return RadiusUsersEditModel.fullAccess;
    }
}
