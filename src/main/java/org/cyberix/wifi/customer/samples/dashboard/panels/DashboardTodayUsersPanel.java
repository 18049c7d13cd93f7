package org.cyberix.wifi.customer.samples.dashboard.panels;

import java.math.BigInteger;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;

/**
 * Панель пользователей сегодня
 *
 */
public class DashboardTodayUsersPanel extends DashboardSSIDTwoNumbersDataPanel {

    /**
     * Конструктор для данных пользователей
     *
     * @param ssid имя гостевой или облачной сети
     */
    public DashboardTodayUsersPanel(String ssid, String domain) {
        super(ssid, domain, Msg.getMessage("view.stats.dashboard.panel.userstoday.caption"));
    }

    /**
     * Each value is fetched in its own try block, so a failure shows "n/a" only for that value.
     * The new-user count always comes from NBI, whatever isNbiSource() returns. Exceptions other
     * than CyberixException propagate.
     */
    @Override
    public void reload() {
        try {
            BigInteger todayUsers;

            if (!DataStatisticParameters.isNbiSource()) {
                // The first value follows the configured source: Bonnie unless NBI is selected.
                todayUsers = BonnieDataStatisticService.getInstance().getTodayUsersCount(getDomain(), getSsid());
            } else {

                todayUsers = NbiDataStatisticService.getInstance().getTodayUsersCount(getDomain(), getSsid());
            }

            this.setFirstText(String.valueOf(todayUsers));
        } catch (CyberixException ex) {
            this.setFirstText("n/a");
        }
        try {
            BigInteger todayNewUsers = NbiDataStatisticService.getInstance().getTodayNewUsersCount(getDomain(), getSsid());
            this.setSecondText(String.valueOf(todayNewUsers));
        } catch (CyberixException ex) {
            this.setSecondText("n/a");
        }
    }

    @Override
    protected String getFirstNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.userstoday.firstvalue");
    }
    @Override
    protected String getSecondNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.userstoday.secondvalue");
    }
}
