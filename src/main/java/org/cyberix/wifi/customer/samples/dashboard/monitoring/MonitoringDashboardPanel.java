/*
 * Defines the monitoring-service dashboard tab by supplying its DOM id, fixed name and localized
 * caption, limiting the layout to one 3x3 size, and building a default configuration with one
 * monitoring data panel for each of nine service states.
 */
package org.cyberix.wifi.customer.samples.dashboard.monitoring;

import java.util.EnumSet;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardMonitoringDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.samples.dashboard.DashboardMonitoringPanelType;
import org.cyberix.wifi.customer.samples.dashboard.DashboardServiceMonitoringPanel;

/**
 * Панель редактора для мониторинга.
 */
public class MonitoringDashboardPanel extends DashboardServiceMonitoringPanel {
    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_MONITORING_SERVICE_PAGE;
    }

    @Override
    public String getName() {
        // A fixed identifier, not localized, unlike the caption returned by getCaption.
        return "monitoring_service";
    }

    @Override
    public String getCaption() {
        // The caption is resolved through Msg each time it is requested, so it follows the current
        // message bundle.
        return Msg.getMessage("attr.group.monitoring-service.title");
    }

    @Override
    protected EnumSet<DashboardSize> getAvailableSizes() {
        // Only size3x3 is offered, the same size initConfig sets, so the editor has no other
        // layout to choose.
        EnumSet<DashboardSize> result = EnumSet.noneOf(DashboardSize.class);
        result.add(DashboardSize.size3x3);

        return result;
    }

    @Override
    protected DashboardConfig initConfig() {
        // Builds a new config on each call, with nine data panels added in a fixed order, each
        // wrapping one DashboardMonitoringPanelType.
        DashboardConfig result = new DashboardConfig();
        result.setSize(DashboardSize.size3x3);

        //Информационные панели
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.emsState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.pcrfState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.nbiState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.radiusState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.ngwState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.jobsState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.lkState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.portalState));
        result.getPanels().add(new DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType.portalConstructorState));

        return result;
    }
}
