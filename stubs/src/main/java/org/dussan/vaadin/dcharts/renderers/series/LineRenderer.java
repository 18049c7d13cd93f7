// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: options of
// line series.
package org.dussan.vaadin.dcharts.renderers.series;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.renderers.series.animations.LineAnimation;

/**
 * Only stores the animation, whereas DCharts passes it to jqPlot.
 */
public class LineRenderer implements Serializable {

    private LineAnimation animation;

    public LineRenderer setAnimation(LineAnimation animation) {
        this.animation = animation;
        return this;
    }
}
