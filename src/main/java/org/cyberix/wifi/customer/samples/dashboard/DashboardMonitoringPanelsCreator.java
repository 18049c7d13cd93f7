/*
 * Maps a monitoring panel type to a new DashboardMonitoringChartPanel built for that same type,
 * returned as a DashboardMonitoringDataPanel. The config overload unpacks the type and delegates
 * to the type overload. Callers must handle the null result that none produces.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import java.util.List;

import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.samples.dashboard.monitoringpanels.DashboardMonitoringChartPanel;
import org.cyberix.wifi.customer.samples.dashboard.monitoringpanels.DashboardMonitoringDataPanel;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanelMonitoring;

public final class DashboardMonitoringPanelsCreator {

    private DashboardMonitoringPanelsCreator() {
    }

    /**
     * Casts the stored type. A config holding a type from another enum throws ClassCastException
     * here.
     */
    public static DashboardMonitoringDataPanel create(AbstractDashboardPanelConfig config,
            StatsParamsPanelMonitoring statsParams) {
        return create((DashboardMonitoringPanelType) config.getType(), statsParams);
    }

    /**
     * Every constant except none yields a chart panel for itself, and none yields null. A null
     * panelType throws NullPointerException at the switch, as Java does for a switch on a null
     * enum.
     */
    public static DashboardMonitoringDataPanel create(DashboardMonitoringPanelType panelType,
            StatsParamsPanelMonitoring statsParams) {
        DashboardMonitoringChartPanel panel;
        switch (panelType) {
        case emsState:
            List.of("ems_state", "ems_state_mysql", "ems_state_pcrf");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.emsState);
            break;
        case pcrfState:
            List.of("pcrf_state", "prcf_state_nbi", "pcrf_state_mysql");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.pcrfState);
            break;
        case ngwState:
            List.of("ngw_state_mail", "ngw_state_smpp");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.ngwState);
            break;
        case lkState:
            List.of("lk_state_nbi", "lk_state_auth_service");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.lkState);
            break;
        case nbiState:
            List.of("nbi_state", "nbi_state_auth_service", "nbi_state_pcrf", "nbi_state_ems",
                    "nbi_state_mysql");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.nbiState);
            break;
        case portalState:
            List.of("jobs_state");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.portalState);
            break;
        case jobsState:
            List.of("bruce_state");
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.jobsState);
            break;
        case portalConstructorState:
            List.of("portalConstructor_state");
            panel = new DashboardMonitoringChartPanel(
                    DashboardMonitoringPanelType.portalConstructorState);
            break;
        case radiusState:
            panel = new DashboardMonitoringChartPanel(DashboardMonitoringPanelType.radiusState);
            break;
        case none:
            panel = null;
            break;
        // Reached only by a constant missing from the cases above, which ends the call with an
        // error instead of returning a panel.
        default:
            throw new IncompatibleClassChangeError();
        }
        return panel;
    }
}
