/*
 * Lays out per-series values along the hours of a day. getTicks reads each series' keys as hour
 * numbers, fills in every hour from 0 to 23, and returns one scaled value row per series plus the
 * hour labels.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.Map;
import java.util.TreeSet;

import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.options.Series;

/**
 * Extension of {@link GraphicPanel} with hour-of-day ordering by key.
 *
 */
public class HourOfDayGraphicPanel extends GraphicPanel<String> {
    private static final int MIN = 0;
    private static final int MAX = 23;

    /**
     * Constructor.
     *
     * @param caption caption
     * @param statPanel parameter panel
     * @param useLegend display legend for graph
     * @param hintData data for hint
     */
    public HourOfDayGraphicPanel(String caption, StatsParamsPanel statPanel, final boolean useLegend, GraphicHintData hintData) {
        super(caption, statPanel, useLegend, hintData);
    }

    @Override
    public Object[] getTicks(double divider, Series series, DataSeries dataSeries) {
        // A TreeSet of Integer sorts numerically, so 10 follows 9 rather than 1.
        TreeSet<Integer> keySet = new TreeSet<>();
        for (Map.Entry<String, Map<String, Double>> entry : getData().entrySet())
        {
            String label = entry.getKey();
            Map<String, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));

            // Hours are taken from the first series only; keys outside 0 to 23 are kept as extra
            // ticks.
            if (keySet.isEmpty()) {
                plot.keySet().forEach(k -> keySet.add(Integer.parseInt(k)));
                for (int h = MIN; h <= MAX; h++)
                {
                    if (!keySet.contains(h)) {
                        keySet.add(h);
                    }
                }
            }
            Object[] o = new Object[keySet.size()];
            int i = 0;
            for (int h : keySet)
            {
                // Lookup uses Integer.toString, so keys must be plain decimals: a key "07" is
                // parsed as 7 but never found again, so it plots as 0.
                Double v = plot.get(Integer.toString(h));
                // Missing hours plot as 0; present ones are divided by the unit divider.
                o[i++] = v != null ? (v / divider) : 0;
            }
            dataSeries.add(o);
        }

        Object[] ticks = new Object[keySet.size()];
        int i = 0;
        for (int h : keySet)
            ticks[i++] = Integer.toString(h);
        return ticks;
    }
}
