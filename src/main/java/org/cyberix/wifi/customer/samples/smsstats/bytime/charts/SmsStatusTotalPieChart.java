/*
 * Renders a pie chart inside a panel that fills its container. The chart component is built once
 * in the constructor, and each redraw call rebuilds the slices, legend and options from the given
 * items before showing them. The remaining methods answer PieChartProvider callers with a
 * localized caption, the panel's visibility and the chart instance itself.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Panel;

import java.util.Arrays;
import java.util.List;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.options.Grid;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.series.PieRenderer;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.smsstats.bytime.ChartSeriesInfo;
import org.cyberix.wifi.customer.samples.smsstats.bytime.SmsStatusItem;
import org.cyberix.wifi.customer.tools.PieChartProvider;

/**
 * Pie of totals summed over the whole list, one slice per SMS efficiency series for either real or
 * plain counts.
 */
public class SmsStatusTotalPieChart extends Panel implements PieChartProvider {

    private final DCharts chart;
    /**
     * Fixed at construction; redraw uses it to choose which group of series becomes slices.
     */
    private boolean isReal;

    public SmsStatusTotalPieChart(boolean isReal) {
        this.isReal = isReal;
        // Enables image change events on the chart, which DCharts needs in order to report the
        // rendered chart as an image.
        chart = new DCharts().setEnableChartImageChangeEvent(true);
        setSizeFull();
        addStyleName("light-caption-panel-pie");
        // The chart keeps a fixed 300-pixel width even though the panel itself is sized to fill
        // its container.
        chart.setWidth(300,  Sizeable.Unit.PIXELS);
        setContent(chart);
    }

    public void redraw(List<SmsStatusItem> data) {
        // Only values whose chart type is SMS efficiency and matches isReal are kept. The order of
        // values() fixes the slice, legend and colour order.
        final ChartSeriesInfo[] seriesInfos = Arrays.stream(ChartSeriesInfo.values())
              .filter(i -> i.getChartType().isSmsEfficiency())
              .filter(i -> isReal == i.getChartType().isReal())
              .toArray(ChartSeriesInfo[]::new);

        // The cast is needed because newSeries returns a more general type than DataSeries.
        DataSeries dataSeries = (DataSeries) new DataSeries().newSeries();
        Series series = new Series();

        Arrays.stream(seriesInfos)
                .forEach(seria -> {

            // Each seria adds a legend entry plus a [label, total] pair that becomes one slice.
            series.addSeries(new XYseries().setLabel(seria.getLegendLabel()).setColor(seria.getColor()));

            // Each value is cast to Long, so a null value fails when unboxed. An empty list yields
            // 0, and values 3 and 5 yield [label, 8].
            dataSeries.add(
                    new Object[]{
                            seria.getLegendLabel(),
                            data.stream()
                                    .mapToLong(i -> (Long) seria.getValue(i))
                                    .sum()
                    }
            );
        });

        // The -90 degree start angle rotates where the first slice begins, and data labels are
        // drawn on the slices.
        SeriesDefaults seriesDefaults = new SeriesDefaults()
            .setRenderer(SeriesRenderers.PIE)
            .setRendererOptions(new PieRenderer().setStartAngle(-90).setShowDataLabels(true));

        Grid grid = new Grid();
        grid.setBackground("#FFFFFF").setDrawBorder(false).setShadow(false).setDrawGridlines(false);

        // The colours follow the seriesInfos order, so each slice gets the same colour as its
        // legend entry.
        Options options = new Options()
                .setSeries(series)
                .setSeriesColors(Arrays.stream(seriesInfos).map(ChartSeriesInfo::getColor).toArray(String[]::new))
                .setGrid(grid)
                .setSeriesDefaults(seriesDefaults)
                .setTextColor("#000000")
                .setAnimate(true);

        // The chart's data and options are replaced and it is shown again on every redraw.
        chart.setDataSeries(dataSeries)
                .setOptions(options)
                .show();
    }

    @Override
    public String toPdfText() {
        return "Test";
    }

    @Override
    public String getClearName() {
        // The caption is looked up by key, so its text depends on the active message bundle.
        return Msg.getMessage("SmsStatusTotalPieChart.caption");
    }

    @Override
    public boolean isChartVisible() {
        // Reports the panel's visibility, not the chart's.
        return this.isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }

}
