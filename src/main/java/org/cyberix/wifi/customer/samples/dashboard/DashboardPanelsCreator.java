/*
 * Turns a stored panel config, or a type with SSID and domain, into the matching dashboard panel.
 * It returns null for none, for a null type and for an unknown type, and logs an error for the
 * last two instead of throwing.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardApSummaryPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardGuestStatisticsPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardOnlinePanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardTodayUsersPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardTrafficChartPanel;

public final class DashboardPanelsCreator {

    private DashboardPanelsCreator() {
    }

    /**
     * Casts the stored type to DashboardPanelType. A config holding another enum's type throws
     * ClassCastException.
     */
    public static DashboardSSIDDataPanel create(AbstractDashboardPanelConfig config) {
        return create((DashboardPanelType) config.getType(), config.getSsid(), config.getDomain());
    }

    public static DashboardSSIDDataPanel create(DashboardPanelType panelType, String ssid,
            String domain) {
        DashboardSSIDDataPanel result = null;
        if (null != panelType) {
            switch (panelType) {
            case apSummary:
                result = new DashboardApSummaryPanel();
                break;
            // Only the SSID is passed here, not the domain, and apSummary above takes neither.
            case guestsToday:
                result = new DashboardGuestStatisticsPanel(ssid);
                break;
            case none:
                result = null;
                break;
            case online:
                result = new DashboardOnlinePanel(ssid, domain);
                break;
            case todayUsers:
                result = new DashboardTodayUsersPanel(ssid, domain);
                break;
            case trafficChart:
                result = new DashboardTrafficChartPanel(ssid, domain);
                // Only this panel type is subscribed to the static event bus, so it alone receives
                // events posted there.
                StaticEventBus.getInstance().subscribe(result);
                break;
            default:
                Log.L.error("Unknown panel type : " + panelType.name());
                break;
            }
        } else {
            Log.L.error("Panel type is null");
        }
        return result;
    }
}
