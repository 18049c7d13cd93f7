/*
 * Lists the monitoring panel types offered by DashboardMonitoringConfigDialog. Each pairs a
 * message key for its label with a flag saying whether an SSID is needed. That flag is false for
 * every constant, so the dialog never shows SSID pickers for these.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import org.cyberix.ui.lang.Msg;

public enum DashboardMonitoringPanelType {
    emsState("view.stats.dashboard.panel.type.emsState", false),
    pcrfState("view.stats.dashboard.panel.type.pcrfState", false),
    ngwState("view.stats.dashboard.panel.type.ngwState", false),
    lkState("view.stats.dashboard.panel.type.lkState", false),
    portalState("view.stats.dashboard.panel.type.portalState", false),
    portalConstructorState("view.stats.dashboard.panel.type.portalConstructorState", false),
    nbiState("view.stats.dashboard.panel.type.nbiState", false),
    jobsState("view.stats.dashboard.panel.type.jobsState", false),
    radiusState("view.stats.dashboard.panel.type.radiusState", false),
    none("view.stats.dashboard.panel.empty", false);

    private String description;
    private boolean ssidNeeded;

    private DashboardMonitoringPanelType(final String descriptionKey, boolean ssidNeeded) {
        this.description = descriptionKey;
        this.ssidNeeded = ssidNeeded;
    }

    /**
     * Looks up the key through Msg on every call. toString returns this text, so combo boxes
     * listing these constants show localized labels.
     */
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
