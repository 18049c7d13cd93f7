// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: options of
// a pie.
package org.dussan.vaadin.dcharts.renderers.series;

import java.io.Serializable;

/**
 * Only stores the pie options, whereas DCharts passes them to jqPlot.
 */
public class PieRenderer implements Serializable {

    private boolean showDataLabels;
    private float dataLabelPositionFactor;
    private int dataLabelThreshold;
    private int shadowDepth;
    private String dataLabelFormatString;
    private int startAngle;

    public PieRenderer setShowDataLabels(boolean showDataLabels) {
        this.showDataLabels = showDataLabels;
        return this;
    }

    public PieRenderer setDataLabelPositionFactor(float dataLabelPositionFactor) {
        this.dataLabelPositionFactor = dataLabelPositionFactor;
        return this;
    }

    public PieRenderer setDataLabelThreshold(int dataLabelThreshold) {
        this.dataLabelThreshold = dataLabelThreshold;
        return this;
    }

    public PieRenderer setShadowDepth(int shadowDepth) {
        this.shadowDepth = shadowDepth;
        return this;
    }

    public PieRenderer setDataLabelFormatString(String dataLabelFormatString) {
        this.dataLabelFormatString = dataLabelFormatString;
        return this;
    }

    /** Degrees, clockwise from three o'clock. */
    public PieRenderer setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public int getStartAngle() {
        return startAngle;
    }
}
