// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: where the legend is placed.
package org.dussan.vaadin.dcharts.metadata;

public enum LegendPlacements {
    INSIDE
}
