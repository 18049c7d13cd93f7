package org.cyberix.wifi.customer.tools;

import org.dussan.vaadin.dcharts.DCharts;

/**
 * Интерфейс, позволяющий вернуть ссылку на chart
 */
public interface ChartProvider extends IClearName {
  /**
   * Lets callers check whether the chart is shown before using the instance from getChart.
   */
  boolean isChartVisible();

  DCharts getChart();
}
