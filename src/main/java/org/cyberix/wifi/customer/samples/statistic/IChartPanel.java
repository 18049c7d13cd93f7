package org.cyberix.wifi.customer.samples.statistic;

import org.dussan.vaadin.dcharts.DCharts;

/**
 * Exposes the DCharts component a panel draws into.
 */
public interface IChartPanel {

    DCharts getChart();
}
