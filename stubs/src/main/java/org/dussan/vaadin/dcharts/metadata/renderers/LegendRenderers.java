// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: legend renderers.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum LegendRenderers {
    ENHANCED
}
