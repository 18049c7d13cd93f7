/*
 * Lays out per-series chart values along the days of the week. Each data series maps day-number
 * strings to values, and getTicks turns them into one value row per series plus day captions. Day
 * numbers are read in ISO or MySQL form depending on DataStatisticParameters.isNbiSource.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.Map;
import java.util.TreeSet;

import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.options.Series;
import org.cyberix.ui.lang.CyberixDayOfWeek;

/**
 * Extension of {@link GraphicPanel} with day-of-week ordering by key.
 *
 */
public class DayOfWeekGraphicPanel extends GraphicPanel<String> {

    /**
     * Constructor.
     *
     * @param caption caption
     * @param statPanel parameter panel
     * @param useLegend display legend for graph
     * @param hintData data for hint
     */
    public DayOfWeekGraphicPanel(String caption, StatsParamsPanel statPanel, final boolean useLegend, GraphicHintData hintData) {
        super(caption, statPanel, useLegend, hintData);
    }

    @Override
    public Object[] getTicks(double divider, Series series, DataSeries dataSeries) {
        // A TreeSet of enum constants keeps days in declaration order regardless of map order.
        TreeSet<CyberixDayOfWeek> keySet = new TreeSet<>();
        for (Map.Entry<String, Map<String, Double>> entry : getData().entrySet())
        {
            String label = entry.getKey();
            Map<String, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));

            // Days are collected from the first series only, then every remaining day is added, so
            // all series share one full, ordered axis.
            if (keySet.isEmpty()) {
                if (!DataStatisticParameters.isNbiSource())
                {
                    // A key that is not an integer throws here; redraw catches and logs it, and
                    // the chart gets no new data.
                    plot.keySet().forEach(k -> keySet.add(CyberixDayOfWeek.getByIso(Integer.parseInt(k))));
                } else {
                    plot.keySet().forEach(k -> keySet.add(CyberixDayOfWeek.getByMysql(Integer.parseInt(k))));
                }
                for (CyberixDayOfWeek d : CyberixDayOfWeek.values())
                {
                    if (!keySet.contains(d)) {
                        keySet.add(d);
                    }
                }
            }
            Object[] o = new Object[keySet.size()];
            int i = 0;
            for (CyberixDayOfWeek d : keySet)
            {
                Double v;
                if (!DataStatisticParameters.isNbiSource())
                {
                    v = plot.get(d.getIsoStr());
                } else {
                    v = plot.get(d.getMysqlStr());
                }
                // A day missing from a series plots as 0; other values are scaled by the divider
                // chosen in GraphicPanel.redraw.
                o[i++] = v != null ? (v / divider) : 0;
            }
            dataSeries.add(o);
        }

        Object[] ticks = new Object[keySet.size()];
        int i = 0;
        for (CyberixDayOfWeek d : keySet)
            ticks[i++] = d.getCaption();
        return ticks;
    }
}
