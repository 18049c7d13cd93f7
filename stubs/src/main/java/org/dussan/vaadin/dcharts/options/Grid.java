// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// options of the area behind the series.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

public class Grid implements Serializable {

    /**
     * Never read: the image always has a white background and grey gridlines.
     */
    private String background;
    private boolean drawBorder;
    private boolean shadow;
    private boolean drawGridlines;

    public Grid setBackground(String background) {
        this.background = background;
        return this;
    }

    public Grid setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        return this;
    }

    public Grid setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public Grid setDrawGridlines(boolean drawGridlines) {
        this.drawGridlines = drawGridlines;
        return this;
    }
}
