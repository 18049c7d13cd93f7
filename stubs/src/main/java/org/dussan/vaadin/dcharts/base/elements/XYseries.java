// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// label and colour of one series.
package org.dussan.vaadin.dcharts.base.elements;

import java.io.Serializable;

public class XYseries implements Serializable {

    private String label;
    private String color;

    public XYseries setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    /** A CSS colour such as "#4bb2c5". */
    public XYseries setColor(String color) {
        this.color = color;
        return this;
    }

    public String getColor() {
        return color;
    }
}
