package org.cyberix.wifi.customer.samples.dashboard.monitoringpanels;

import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanelMonitoring;

/**
 * Базовый класс панели информации дашборда, показывающий информационные данные, полученные от метрик.<br>
 */
public abstract class DashboardMonitoringDataPanel extends DashboardDataPanel {

    /**
     * Конструктор, с заданием заголовка.
     * @param caption - заголовок
     * @param hintData - данные для рендеринга всплывающей подсказки
     */
    public DashboardMonitoringDataPanel(String caption, GraphicHintData hintData) {
        super(caption, hintData);
        // The caption is set here only when there is no hint data. With hint data, only the base
        // constructor handles it.
        if ((hintData == null) && (caption != null))
            setCaption(caption);
    }

    @Override
    public abstract void rewrite();

    /**
     * Loads data for the given parameters. Drawing is left to rewrite.
     */
    public abstract void reload(StatsParamsPanelMonitoring statsParams);

}
