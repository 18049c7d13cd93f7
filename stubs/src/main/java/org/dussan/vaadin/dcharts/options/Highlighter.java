// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// options of the tooltips shown over data points.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;

public class Highlighter implements Serializable {

    /**
     * Stored only; the table and image show no tooltips, while jqPlot's highlighter shows them
     * over points.
     */
    private boolean show;
    private float sizeAdjust;
    private TooltipLocations tooltipLocation;
    private TooltipAxes tooltipAxes;
    private boolean showTooltip;
    private boolean tooltipAlwaysVisible;
    private boolean keepTooltipInsideChart;

    public Highlighter setShow(boolean show) {
        this.show = show;
        return this;
    }

    public Highlighter setSizeAdjust(float sizeAdjust) {
        this.sizeAdjust = sizeAdjust;
        return this;
    }

    public Highlighter setTooltipLocation(TooltipLocations tooltipLocation) {
        this.tooltipLocation = tooltipLocation;
        return this;
    }

    public Highlighter setTooltipAxes(TooltipAxes tooltipAxes) {
        this.tooltipAxes = tooltipAxes;
        return this;
    }

    public Highlighter setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        return this;
    }

    public Highlighter setTooltipAlwaysVisible(boolean tooltipAlwaysVisible) {
        this.tooltipAlwaysVisible = tooltipAlwaysVisible;
        return this;
    }

    public Highlighter setKeepTooltipInsideChart(boolean keepTooltipInsideChart) {
        this.keepTooltipInsideChart = keepTooltipInsideChart;
        return this;
    }
}
