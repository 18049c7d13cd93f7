/*
 * Holds the start screen layout: a size and the list of panel configs, which getPanels returns
 * directly so callers change it in place.
 */
package org.cyberix.wifi.customer.config;

import java.util.ArrayList;

import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;

/**
 * Конфигурация панелей с данными мониторинга
 * на главном стартовом экране.
 *
 */
public class DashboardConfig {
    /** Размер экрана. */
    private DashboardSize size;

    /** Конфигурации панелей. */
    private final ArrayList<AbstractDashboardPanelConfig> panels;

    public DashboardConfig() {
        panels = new ArrayList<>();
    }

    /**
     * Получить конфигурацию главной панели по умолчанию.
     *
     * @return конфигурация по умолчанию.
     */
    public static DashboardConfig getDefault() {
        DashboardConfig result = new DashboardConfig();
        // The size must be set before the loop, which reads it for its bound.
        result.setSize(DashboardSize.size2x3);

        // One empty panel config per cell: size2x3 has 2 columns and 3 rows, so the default holds
        // 6 panels.
        for (int i = 0 ; i < result.getSize().getColumns() * result.getSize().getRows() ; i++) {
            result.panels.add(new AbstractDashboardPanelConfig());
        }
        return result;
    }

    public DashboardSize getSize() {
        return size;
    }

    public void setSize(DashboardSize size) {
        this.size = size;
    }

    public ArrayList<AbstractDashboardPanelConfig> getPanels() {
        return panels;
    }
}
