/*
 * Lays out per-series values along integer keys in numeric order, using only the keys present in
 * the data, with no gap filling. Tick labels are the keys, passed through the optional renderer.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.Map;
import java.util.TreeSet;

import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.options.Series;
import org.cyberix.ui.render.IRendered;

/**
 * Extension of {@link GraphicPanel} with numeric ordering by key.
 *
 */
public class KeyOrderGraphicPanel extends GraphicPanel<String> {
    private final IRendered<String> rendered;

    /**
     * Constructor.
     *
     * @param caption  caption
     * @param statPanel parameter panel
     * @param useLegend display legend for graph
     * @param rendered key renderer
     * @param hintData data for hint
     */
    public KeyOrderGraphicPanel(String caption, StatsParamsPanel statPanel, final boolean useLegend
            , IRendered<String> rendered, GraphicHintData hintData) {
        super(caption, statPanel, useLegend, hintData);
        this.rendered = rendered;
    }

    @Override
    public Object[] getTicks(double divider, Series series, DataSeries dataSeries) {
        TreeSet<Integer> keys = new TreeSet<>();
        for (Map.Entry<String, Map<String, Double>> entry : getData().entrySet())
        {
            String label = entry.getKey();
            Map<String, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));

            // Keys come from the first series that has any: series visited before it get empty
            // rows, and keys found only in later series are not plotted.
            if (keys.isEmpty())
                for (String key : plot.keySet())
                    keys.add(Integer.parseInt(key));

            Object[] o = new Object[keys.size()];
            int i = 0;
            for (Integer k : keys)
            {
                // Lookup uses Integer.toString, so keys must be canonical decimals and a key like
                // "05" plots as 0. A non-integer key throws, and redraw logs it.
                Double v = plot.get(Integer.toString(k));
                o[i++] = v != null ? (v / divider) : 0;
            }
            dataSeries.add(o);
        }

        Object[] ticks = new Object[keys.size()];
        int i = 0;
        for (Integer k : keys)
        {
            String sk = Integer.toString(k);
            // With no renderer, the raw key string is the label.
            if (rendered != null)
                ticks[i++] = rendered.encodeToString(sk);
            else
                ticks[i++] = sk;
        }
        return ticks;
    }
}
