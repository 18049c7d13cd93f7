package org.cyberix.wifi.customer.samples.dashboard.panels;

import org.cyberix.radius.nbi.object.response.xsd.NbiApSummary;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;

/**
 * Панель общего количества точек доступа
 */
public class DashboardApSummaryPanel extends DashboardSSIDTwoNumbersDataPanel {

    /**
     * No SSID or domain is passed, so the panel caption is the plain localized text without the
     * HTML title table.
     */
    public DashboardApSummaryPanel() {
        super(null, null, Msg.getMessage("view.stats.dashboard.panel.apsummary.caption"));
    }

    /**
     * First value is the total access point count, second the online count. An CyberixException sets
     * both to "n/a". The labels only change when rewrite() runs.
     */
    @Override
    public void reload() {
        try {
            NbiApSummary stats = NbiDataStatisticService.getInstance().getApSummary(null);
            this.setFirstText(String.valueOf(stats.getCount()));
            this.setSecondText(String.valueOf(stats.getOnline()));
        } catch (CyberixException e) {
            this.setFirstText("n/a");
            this.setSecondText("n/a");
        }
    }

    @Override
    protected String getFirstNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.apsummary.total");
    }

    @Override
    protected String getSecondNumberDescription() {
        return Msg.getMessage("view.stats.dashboard.panel.apsummary.online");
    }
}
