/*
 * Shows, for one network and domain, the number of active BRAS sessions and today's downstream
 * traffic. reload() fills the two values independently, so a failing source leaves the other value
 * untouched. The texts reach the labels only when the parent's rewrite() runs. The session count
 * always comes from the NBI service held in statisticService, while the traffic source follows
 * DataStatisticParameters.
 */
package org.cyberix.wifi.customer.samples.dashboard.panels;

import com.vaadin.v7.data.util.converter.Converter;

import java.math.BigInteger;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;

/**
 * Панель онлайна
 */
public class DashboardOnlinePanel extends DashboardSSIDTwoNumbersDataPanel {

    /** Сервис статистики NBI */
    private final NbiDataStatisticService statisticService = NbiDataStatisticService.getInstance();

    /**
     * Создать шаблон панели "онлайн"
     *
     * @param ssid имя гостевой или облачной сети
     */
    public DashboardOnlinePanel(String ssid, String domain) {
        super(ssid, domain, Msg.getMessage("view.stats.dashboard.panel.online.caption"));
    }

    /**
     * Получить количество активных сессий BRAS
     *
     * @return количество пользователей онлайн
     */
    private long getBRASOnlineUsersCount() {
        // Any exception from the NBI call is logged as a warning and 0 is returned, so a failed
        // query shows 0 rather than n/a.
        long result = 0;
        try {
            result = statisticService.getBRASActiveSessionsCount();
        } catch (Exception e) {
            Log.L.warn(e);
        }
        return result;
    }

    @Override
    public void reload() {
        try {
            long active = getBRASOnlineUsersCount();

            this.setFirstText(String.valueOf(active));
        } catch (Exception e) {
            this.setFirstText("n/a");
        }

        // Declared outside the try so that the conversion catch can log the value that failed to
        // convert.
        BigInteger traffic = null;
        try {
            if (!DataStatisticParameters.isNbiSource()) {

                traffic = BonnieDataStatisticService.getInstance().getTodayDownstreamTraffic(
                        getDomain(), getSsid());
            } else {
                traffic = NbiDataStatisticService.getInstance().getTodayDownstreamTraffic(getDomain(),
                        getSsid());
            }
            // Only downstream traffic is shown here, whereas the guest panel sums both directions;
            // a fresh converter is built on each reload.
            this.setSecondText(new BytesInBigIntegerToStringConverter()
                    .convertToPresentation(traffic, String.class, getLocale()));
        } catch (Converter.ConversionException conversionException) {
            Log.L.error("Conversion error for BigInteger : ", traffic);
            this.setSecondText("n/a");
        } catch (CyberixException ex) {
            // Runtime exceptions other than a conversion failure are not caught here and leave
            // reload().
            this.setSecondText("n/a");
        }
    }

    @Override
    protected String getFirstNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.online.firstvalue");
    }

    @Override
    protected String getSecondNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.todayTraffic");
    }
}
