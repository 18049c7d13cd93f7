// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: tick labels
// drawn at an angle.
package org.dussan.vaadin.dcharts.renderers.tick;

/**
 * The angle is only stored, whereas DCharts passes it to jqPlot.
 */
public class CanvasAxisTickRenderer extends AxisTickRenderer {

    private int angle;

    public CanvasAxisTickRenderer setAngle(int angle) {
        this.angle = angle;
        return this;
    }
}
