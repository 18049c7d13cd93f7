// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: how a legend click toggles a series.
package org.dussan.vaadin.dcharts.metadata;

public enum SeriesToggles {
    SLOW
}
