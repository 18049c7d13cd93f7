// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: which values a tooltip shows.
package org.dussan.vaadin.dcharts.metadata;

public enum TooltipAxes {
    Y, BOTH, XY_BAR, Y_BAR
}
