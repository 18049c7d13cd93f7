// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: chart axes.
package org.dussan.vaadin.dcharts.metadata;

public enum XYaxes {
    /**
     * Only the two primary axes; jqPlot also has x2 and y2 axes.
     */
    X, Y
}
