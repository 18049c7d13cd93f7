package org.cyberix.wifi.customer.config.dashboard;

import org.cyberix.wifi.customer.samples.dashboard.DashboardMonitoringPanelType;

/**
 * Конфигурация панели с данными мониторинга
 * на главном стартовом экране.
 *
 */
public class DashboardMonitoringDataPanelConfig extends AbstractDashboardPanelConfig {
    /** Тип данных панели мониторинга. */
    private DashboardMonitoringPanelType type;

    /**
     * Конструктор.
     *
     * @param type тип данных.
     */
    public DashboardMonitoringDataPanelConfig(DashboardMonitoringPanelType type) {
        this.type = type;
    }

    /**
     * Returns whichever type was last set, either by the constructor or by setType.
     */
    @Override
    public DashboardMonitoringPanelType getType() {
        return type;
    }

    public void setType(DashboardMonitoringPanelType type) {
        this.type = type;
    }
}
