// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// options that every series of a chart shares.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;

public class SeriesDefaults implements Serializable {

    private SeriesRenderers renderer;
    private Object rendererOptions;
    /**
     * Stored only; none of these four flags changes the table or the image.
     */
    private boolean fillToZero;
    private boolean shadow;
    private boolean disableStack;
    private float gridBorderWidth;

    public SeriesDefaults setRenderer(SeriesRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public SeriesRenderers getRenderer() {
        return renderer;
    }

    /** A BarRenderer, LineRenderer or PieRenderer. */
    public SeriesDefaults setRendererOptions(Object rendererOptions) {
        this.rendererOptions = rendererOptions;
        return this;
    }

    public Object getRendererOptions() {
        return rendererOptions;
    }

    public SeriesDefaults setFillToZero(boolean fillToZero) {
        this.fillToZero = fillToZero;
        return this;
    }

    public SeriesDefaults setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public SeriesDefaults setDisableStack(boolean disableStack) {
        this.disableStack = disableStack;
        return this;
    }

    public SeriesDefaults setGridBorderWidth(float gridBorderWidth) {
        this.gridBorderWidth = gridBorderWidth;
        return this;
    }
}
