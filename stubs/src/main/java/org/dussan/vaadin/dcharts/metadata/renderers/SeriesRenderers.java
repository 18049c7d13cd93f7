// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: series renderers (none set draws lines).
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum SeriesRenderers {
    /**
     * Only two of the add-on's series renderers; jqPlot also has donut and others.
     */
    BAR, PIE
}
