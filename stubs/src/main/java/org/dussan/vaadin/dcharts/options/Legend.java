// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// legend options of a chart.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.metadata.LegendPlacements;
import org.dussan.vaadin.dcharts.metadata.renderers.LegendRenderers;
import org.dussan.vaadin.dcharts.renderers.legend.EnhancedLegendRenderer;

public class Legend implements Serializable {

    /**
     * Only show is read, and only for the image: a row of swatches above the plot, whatever the
     * placement, renderer or font size.
     */
    private boolean show;
    private boolean showLabels;
    private LegendRenderers renderer;
    private EnhancedLegendRenderer rendererOptions;
    private LegendPlacements placement;
    private String rowSpacing;
    private String fontSize;

    public Legend setShow(boolean show) {
        this.show = show;
        return this;
    }

    public boolean getShow() {
        return show;
    }

    public Legend setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        return this;
    }

    public Legend setRenderer(LegendRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public Legend setRendererOptions(EnhancedLegendRenderer rendererOptions) {
        this.rendererOptions = rendererOptions;
        return this;
    }

    public Legend setPlacement(LegendPlacements placement) {
        this.placement = placement;
        return this;
    }

    public Legend setRowSpacing(String rowSpacing) {
        this.rowSpacing = rowSpacing;
        return this;
    }

    public Legend setFontSize(String fontSize) {
        this.fontSize = fontSize;
        return this;
    }
}
