// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: options of
// bar series.
package org.dussan.vaadin.dcharts.renderers.series;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.renderers.series.animations.BarAnimation;

/**
 * Only stores the bar options, whereas DCharts passes them to jqPlot.
 */
public class BarRenderer implements Serializable {

    private int barMargin;
    private int barPadding;
    private BarAnimation animation;

    public BarRenderer setBarMargin(int barMargin) {
        this.barMargin = barMargin;
        return this;
    }

    public BarRenderer setBarPadding(int barPadding) {
        this.barPadding = barPadding;
        return this;
    }

    public BarRenderer setAnimation(BarAnimation animation) {
        this.animation = animation;
        return this;
    }
}
