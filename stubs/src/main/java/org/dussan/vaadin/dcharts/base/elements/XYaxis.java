// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: one
// axis of a chart: its renderer, ticks, range and tick label format.
package org.dussan.vaadin.dcharts.base.elements;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.data.Ticks;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;

public class XYaxis implements Serializable {

    private final XYaxes axis;
    /**
     * Never read here; a DATE or CATEGORY setting does not change where points go.
     */
    private AxisRenderers renderer;
    private AxisTickRenderer tickOptions;
    private Ticks ticks;
    private Double min;
    private Double max;
    /**
     * Never read; the image always draws five gridlines.
     */
    private int numberTicks;
    private float tickInterval;

    public XYaxis() {
        this(XYaxes.X);
    }

    public XYaxis(XYaxes axis) {
        this.axis = axis;
    }

    public XYaxes getAxis() {
        return axis;
    }

    public XYaxis setRenderer(AxisRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public XYaxis setTickOptions(AxisTickRenderer tickOptions) {
        this.tickOptions = tickOptions;
        return this;
    }

    public AxisTickRenderer getTickOptions() {
        return tickOptions;
    }

    public XYaxis setTicks(Ticks ticks) {
        this.ticks = ticks;
        return this;
    }

    public Ticks getTicks() {
        return ticks;
    }

    public XYaxis setMin(double min) {
        this.min = min;
        return this;
    }

    /** Null when not set. */
    public Double getMin() {
        return min;
    }

    public XYaxis setMax(double max) {
        this.max = max;
        return this;
    }

    /** Null when not set. */
    public Double getMax() {
        return max;
    }

    public XYaxis setNumberTicks(int numberTicks) {
        this.numberTicks = numberTicks;
        return this;
    }

    public XYaxis setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        return this;
    }
}
