/*
 * Base class for the SMS dashboard panels. After the base initialisation it adds spacing and
 * margins to the panel layout, and it exposes the chart that subclasses assign, through
 * ChartProvider. The chart counts as visible exactly when the panel is visible, and rewrite does
 * nothing.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import org.dussan.vaadin.dcharts.DCharts;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.tools.ChartProvider;

public abstract class DashboardSMSDataPanel extends DashboardDataPanel implements ChartProvider {
    /**
     * This stays null until a subclass assigns it, and getChart returns whatever it holds.
     */
    protected DCharts chart;
    protected boolean isReal;


    public DashboardSMSDataPanel(String caption,
                                       GraphicHintData graphicHintData) {
        super(caption, graphicHintData);
    }

    @Override
    public void init() {
        super.init();
        // panelLayout may still be null after the base init, so the spacing and margins are
        // applied only when it exists.
        if (panelLayout != null) {
            panelLayout.setSpacing(true);
            panelLayout.setMargin(true);
        }
    }

    @Override
    public void rewrite() {

    }

    @Override
    public boolean isChartVisible() {
        return isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }
}
