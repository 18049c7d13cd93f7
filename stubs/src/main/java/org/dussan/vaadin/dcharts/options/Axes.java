// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// axes of a chart.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.metadata.XYaxes;

public class Axes implements Serializable {

    private final List<XYaxis> axes = new ArrayList<>();

    public Axes addAxis(XYaxis axis) {
        axes.add(axis);
        return this;
    }

    /** The last axis added for that direction, or null. */
    public XYaxis getAxis(XYaxes direction) {
        XYaxis found = null;
        for (XYaxis axis : axes) {
            if (axis.getAxis() == direction) {
                found = axis;
            }
        }
        return found;
    }
}
