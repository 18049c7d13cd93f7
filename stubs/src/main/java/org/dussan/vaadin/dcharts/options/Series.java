// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// per-series options (labels and colours), in the order of the data series.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dussan.vaadin.dcharts.base.elements.XYseries;

public class Series implements Serializable {

    private final List<XYseries> series = new ArrayList<>();

    public Series addSeries(XYseries xySeries) {
        series.add(xySeries);
        return this;
    }

    public List<XYseries> getSeries() {
        return series;
    }
}
