// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// values of a chart, one list per series.
package org.dussan.vaadin.dcharts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSeries implements Serializable {

    private final List<List<Object>> series = new ArrayList<>();
    private boolean byPoint;

    /**
     * Starts a new series; from then on each add appends one point to the last series (a single
     * value, or an array such as [x, y] or [label, value]).
     */
    public DataSeries newSeries() {
        series.add(new ArrayList<>());
        byPoint = true;
        return this;
    }

    /** Adds the values as a new series, or as one point of the last series after newSeries. */
    public DataSeries add(Object... values) {
        if (!byPoint) {
            series.add(new ArrayList<>(Arrays.asList(values)));
        } else {
            series.get(series.size() - 1).add(values.length == 1 ? values[0] : values);
        }
        return this;
    }

    /** True when no series holds a value. */
    public boolean isEmpty() {
        return series.stream().allMatch(List::isEmpty);
    }

    public List<List<Object>> getSeries() {
        return series;
    }
}
