/*
 * Base for controllers whose dialog carries a statistics tab, which the constructor adds first.
 * The tab's lookup reads account totals from BonnieDataStatisticService when
 * DataStatisticParameters.isNbiSource() is false, and from AcctDataService otherwise. addUser,
 * copyUser and editUser throw UnsupportedOperationException, so a subclass must override each one
 * it supports. showStatistics reloads the user and opens the "stat" tab.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.acct.AcctDataService;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.AcctStatistic;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.masterdialog.UserMasterDialogTab;

public class RadiusUsersControllerWithStatistics extends RadiusUsersController {

    public RadiusUsersControllerWithStatistics(TabManId tabManId, OperationFinishedListener finishedListener) {
        super(tabManId, finishedListener);
        // The lookup receives the name, domain and start/end range chosen in the tab, and returns
        // a total AcctStatistic.
        masterDialog.addTab(new UserMasterDialogTab.StatisticsDialogTab((name, domain, start, end) -> {
            AcctStatistic acctUser = null;
            try {
                if(!DataStatisticParameters.isNbiSource()){ //BONNIE
                    acctUser = BonnieDataStatisticService.getInstance().getTotalAccountStatistic2(name, domain, start, end);
                }else{
                    acctUser = AcctDataService.getInstance().getTotalAccountStatistic2(name, domain, start, end);
                }
            } catch (CyberixException e) {
                // The exception is printed to standard error and not rethrown.
                e.printStackTrace();
            }
            // Null when either service threw CyberixException.
            return acctUser;
        }, () -> masterDialog.close()));
    }

    @Override
    public void addUser(User.Category category) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void copyUser(User user) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void editUser(User user)  {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showStatistics(User user) {
        // A null reload result ends the call without showing the dialog.
        User user2 = WiFiUsersEditLogic.reloadUser(user);
        if (user2 == null) {
            return;
        }
        masterDialog.show("stat", user2, null);
    }
}
