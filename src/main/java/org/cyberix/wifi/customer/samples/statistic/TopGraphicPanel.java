/*
 * Bar-chart panel whose categories are strings. getTicks chooses the categories once, from the
 * first non-empty series: its 15 largest values in descending order, then every AuthTypeRendered
 * key not already chosen. It then emits each series' values in that category order. Tick labels
 * come from the IRendered renderer when one was given, otherwise from the raw key.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.options.Series;
import org.cyberix.ui.render.AuthTypeRendered;
import org.cyberix.ui.render.IRendered;

public class TopGraphicPanel extends GraphicPanel<String> {

    private static final int DEFAULT_LIMIT = 15;
    private final IRendered<String> rendered;

    public TopGraphicPanel(String caption, StatsParamsPanel statPanel, boolean useLegend, IRendered<String> rendered, GraphicHintData hintData) {
        super(caption, statPanel, useLegend, hintData);
        this.rendered = rendered;
    }

    @Override
    public Object[] getTicks(double divider, Series series, DataSeries dataSeries) {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, Map<String, Double>> entry : getData().entrySet()) {
            String label = entry.getKey();
            Map<String, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));
            // Once keys is filled, later series reuse it, and series seen before the first
            // non-empty one get empty rows. For example, {a:5, b:9, c:1} gives b, a, c, followed
            // by the auth keys.
            if (keys.isEmpty() && !plot.isEmpty()) {
                plot.entrySet().stream()
                        .sorted((f1, f2) -> -Double.compare(f1.getValue(), f2.getValue()))
                        .limit(DEFAULT_LIMIT)
                        .forEach(f -> keys.add(f.getKey()));
                Arrays.stream(AuthTypeRendered.getKEYS())
                        .filter(f -> !keys.contains(f))
                        .forEach(f -> keys.add(f));
            }
            Object[] o = new Object[keys.size()];
            int i = 0;
            for (String k : keys) {
                Double v = plot.get(k);
                // A category missing from this series is plotted as 0.
                o[i++] = v != null ? v / divider : 0;
            }
            dataSeries.add(o);
        }
        Object[] ticks = new Object[keys.size()];
        int i = 0;
        for (String k : keys) {
            if (rendered != null) {
                ticks[i++] = rendered.encodeToString(k);
            } else {
                // Without a renderer, an empty key is labelled "n/a".
                ticks[i++] = !k.isEmpty() ? k : "n/a";
            }
        }
        return ticks;
    }
}
