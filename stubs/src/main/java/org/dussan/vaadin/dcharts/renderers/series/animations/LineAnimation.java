// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: animation
// of a line series.
package org.dussan.vaadin.dcharts.renderers.series.animations;

import java.io.Serializable;

/**
 * Speed is only stored here, whereas DCharts passes it to jqPlot.
 */
public class LineAnimation implements Serializable {

    private int speed;

    public LineAnimation setSpeed(int speed) {
        this.speed = speed;
        return this;
    }
}
