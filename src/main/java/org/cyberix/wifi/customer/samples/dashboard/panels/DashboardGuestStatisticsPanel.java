/*
 * Shows today's figures for one guest network: the number of guests online and the combined
 * upstream plus downstream traffic. reload() fetches them from the Bonnie or NBI statistics
 * service and stores the two strings through setFirstText and setSecondText. The labels built by
 * the parent's createPanelContent() show those strings only when rewrite() runs. So init() must
 * run before rewrite(), and reload() must run before rewrite() for fresh values to appear.
 */
package org.cyberix.wifi.customer.samples.dashboard.panels;

import java.math.BigInteger;

import org.cyberix.radius.nbi.object.response.xsd.NbiGuestStatistics;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.proto.GuestStatisticResponse;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;

/**
 * Панель гостевой сети
 */
public class DashboardGuestStatisticsPanel extends DashboardSSIDTwoNumbersDataPanel {

    /**
     * Конвертер трафика для отображения
     */
    private final BytesInBigIntegerToStringConverter trafficConverter =
            new BytesInBigIntegerToStringConverter();

    /**
     * Конструктор для данных гостевой сети
     *
     * @param ssid имя гостевой сети
     */
    public DashboardGuestStatisticsPanel(String ssid) {
        // Domain is passed as null, so getSsidObject() returns null for this panel; with no hint
        // data, a non-null ssid appears on the right of an HTML caption.
        super(ssid, null, Msg.getMessage("view.stats.dashboard.panel.guests.caption"));
    }

    /**
     * The source is chosen by DataStatisticParameters. First value is guests online, second is
     * upstream plus downstream traffic for today, formatted by the converter. An CyberixException
     * from either source sets both values to "n/a".
     */
    @Override
    public void reload() {
        try {
            if (!DataStatisticParameters.isNbiSource()) {
                GuestStatisticResponse statistics =
                        BonnieDataStatisticService.getInstance().getTodayGuestStatistics(getSsid());
                this.setFirstText(Long.toString(statistics.getOnline()));
                // The signum 1 makes BigInteger read the bytes as an unsigned big-endian
                // magnitude, so a leading 0xFF byte gives 255 rather than -1 and the total is
                // never negative; an empty array gives zero.
                BigInteger upstreamTraffic = new BigInteger(1,
                        statistics.getUpstreamTraffic().getValue().toByteArray()),
                        downstreamTraffic = new BigInteger(1,
                                statistics.getDownstreamTraffic().getValue().toByteArray());
                BigInteger totalTraffic = upstreamTraffic.add(downstreamTraffic);
                this.setSecondText(trafficConverter.convertToPresentation(
                        totalTraffic, String.class, getLocale()));
            } else {
                NbiGuestStatistics statistics =
                        NbiDataStatisticService.getInstance().getTodayGuestStatistics(getSsid());
                this.setFirstText(statistics.getOnline().toString());
                // NBI already returns the traffic as BigInteger values, so the two are added
                // directly, and the converter renders the byte total using the panel's locale.
                BigInteger totalTraffic = statistics.getUpstreamTraffic()
                        .add(statistics.getDownstreamTraffic());
                this.setSecondText(trafficConverter.convertToPresentation(totalTraffic,
                        String.class, getLocale()));
            }
        } catch (CyberixException e) {
            this.setFirstText("n/a");
            this.setSecondText("n/a");
        }
    }

    @Override
    protected String getFirstNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.guests.online");
    }

    @Override
    protected String getSecondNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.todayTraffic");
    }
}
