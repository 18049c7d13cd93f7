/*
 * Base panel config whose getters give the values of an empty cell. Subclasses override them, and
 * getType's Enum<?> return lets a subclass answer with either panel type enum.
 */
package org.cyberix.wifi.customer.config.dashboard;

import org.cyberix.wifi.customer.samples.dashboard.DashboardPanelType;

/**
 * Конфигурация панели на главном стартовом экране.
 * An instance of this class itself is an empty cell: type none, no SSID and no domain.
 */
public class AbstractDashboardPanelConfig {

    /**
     * A DashboardPanelType or a DashboardMonitoringPanelType, as the subclass gives.
     */
    public Enum<?> getType() {
        return DashboardPanelType.none;
    }

    public String getSsid() {
        return null;
    }

    public String getDomain() {
        return null;
    }
}
