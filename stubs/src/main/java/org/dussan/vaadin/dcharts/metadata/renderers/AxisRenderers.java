// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: axis renderers.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum AxisRenderers {
    CATEGORY, DATE
}
