// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// labels of a category axis.
package org.dussan.vaadin.dcharts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ticks implements Serializable {

    private final List<Object> ticks = new ArrayList<>();

    public Ticks add(Object... labels) {
        ticks.addAll(Arrays.asList(labels));
        return this;
    }

    public List<Object> getTicks() {
        return ticks;
    }
}
