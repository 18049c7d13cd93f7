/*
 * Chart panel whose x-axis is time. getTicks turns each named series of epoch-millisecond keys
 * into a chart series of values divided by divider, sorted by time. It returns formatted time
 * labels for the axis. The labels come from the keys of the last series iterated, and values are
 * placed by position, so the series line up only when they share the same timestamps.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.ui.HasComponents;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.options.Series;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.ChartTimeFormatter;

public class TimeGraphicPanel extends GraphicPanel<Long> {

    @Override
    public <T extends HasComponents> T findAncestor(Class<T> parentType) {
        return super.findAncestor(parentType);
    }

    public TimeGraphicPanel(String caption, StatsParamsPanel statPanel, boolean useLegend, GraphicHintData hintData) {
        super(caption, statPanel, useLegend, hintData);
    }

    @Override
    public Object[] getTicks(double divider, Series series, DataSeries dataSeries) {
        ArrayList<Long> sortedKeys = new ArrayList<>();
        for (Map.Entry<String, Map<Long, Double>> entry : getData().entrySet()) {
            String label = entry.getKey();
            Map<Long, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));
            // The keys are rebuilt for each series; after the loop, sortedKeys holds only the last
            // series' keys, and those alone drive the tick labels.
            sortedKeys = new ArrayList<>(plot.keySet());
            Collections.sort(sortedKeys);
            Object[] o = new Object[plot.size()];
            for (int i = 0; i < o.length; i++) {
                // For example, a value of 2048 with a divider of 1024 is plotted as 2.0.
                o[i] = plot.get(sortedKeys.get(i)) / divider;
            }
            dataSeries.add(o);
        }
        // With no data the loop never runs, and an empty tick array is returned.
        Object[] ticks = new Object[sortedKeys.size()];
        int size = sortedKeys.size();
        int last = size > 0 ? size - 1 : 0;
        // One formatter serves all ticks, and formatNext is called once per tick in ascending time
        // order.
        ChartTimeFormatter formatter = new ChartTimeFormatter();
        for (int i = 0; i < sortedKeys.size(); i++) {
            ticks[i] = formatter.formatNext(Instant.ofEpochMilli(sortedKeys.get(i)));
        }
        return ticks;
    }
}
