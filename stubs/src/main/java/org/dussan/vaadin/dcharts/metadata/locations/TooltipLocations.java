// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: where a tooltip is placed.
package org.dussan.vaadin.dcharts.metadata.locations;

public enum TooltipLocations {
    NORTH
}
