/*
 * Lists the panel types offered by DashboardConfigDialog, each with a message key for its label
 * and a flag for whether it is tied to an SSID. todayUsers, trafficChart and guestsToday need one.
 * The flag decides whether the dialog shows the SSID picker and whether the saved config keeps
 * SSID and domain.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import org.cyberix.ui.lang.Msg;

public enum DashboardPanelType {
    online("view.stats.dashboard.panel.type.online", false),
    todayUsers("view.stats.dashboard.panel.type.todayUsers", true),
    trafficChart("view.stats.dashboard.panel.type.trafficChart", true),
    guestsToday("view.stats.dashboard.panel.type.guests", true),
    apSummary("view.stats.dashboard.panel.type.apsummary", false),
    none("view.stats.dashboard.panel.empty", false);

    private String description;
    private boolean ssidNeeded;

    private DashboardPanelType(final String descriptionKey, boolean ssidNeeded) {
        this.description = descriptionKey;
        this.ssidNeeded = ssidNeeded;
    }

    public String getDescription() {
        return Msg.getMessage(description);
    }

    public boolean isSsidNeeded() {
        return ssidNeeded;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
