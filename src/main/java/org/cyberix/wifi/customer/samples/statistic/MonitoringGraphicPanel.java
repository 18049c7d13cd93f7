/*
 * Draws a dashboard bar chart of time series, where each series label maps epoch-second timestamps
 * to values. setData only stores the map. rewrite and any browser window resize call
 * redrawAdaptive. That method either hides the chart, when no value is non-zero, or rebuilds the
 * chart options and data from scratch. Values are divided by a power of 1024 chosen from the
 * largest value, and the Y axis gets the matching K/M/G/T suffix. Legend, bar defaults and cursor
 * are built once in the constructor and reused on every redraw. The chart itself is assigned only
 * in createPanelContent.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.server.Page;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.SeriesToggles;
import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.LegendRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.options.Axes;
import org.dussan.vaadin.dcharts.options.Cursor;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Legend;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.legend.EnhancedLegendRenderer;
import org.dussan.vaadin.dcharts.renderers.series.BarRenderer;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;
import org.dussan.vaadin.dcharts.renderers.tick.CanvasAxisTickRenderer;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.tools.ChartProvider;

// Dashboard style graphics for stats
public class MonitoringGraphicPanel<T> extends DashboardDataPanel implements ChartProvider {
    // A magical constant (below) which handles if we need to switch to other suffix.
    private final double magnitudeSwitchThreshold = 1.1;
    // Suffixes for diagram legend.
    private final String[] suffixes = {"", " K", " M", " G", " T"};

    /**
     * Natural log of 1024. Dividing a natural log by it gives a base-1024 log, which is the suffix
     * index.
     */
    private final double kiLog = Math.log(1024);

    /**
     * Null until createPanelContent runs; every redraw path dereferences it.
     */
    private DCharts chart;

    /**
     * Null when the constructor gets useLegend false, and passed to Options as it is.
     */
    private final Legend legend;
    private final SeriesDefaults seriesDefaults;
    private final Cursor cursor;

    /**
     * Series label to (timestamp in epoch seconds to value); redraw multiplies the keys by 1000 to
     * get milliseconds.
     */
    private Map<String, Map<Long, Double>> data;

    /**
     * Builds the reusable chart options first and calls init() only after every final field has
     * been assigned.
     */
    public MonitoringGraphicPanel(String caption, boolean useLegend, GraphicHintData hintData) {
        super(caption, hintData);
        if (useLegend) {
            legend = new Legend().setShowLabels(true)
                    .setShow(true)
                    .setRenderer(LegendRenderers.ENHANCED)
                    .setRendererOptions(new EnhancedLegendRenderer()
                            .setSeriesToggle(SeriesToggles.SLOW)
                            .setSeriesToggleReplot(true));
        } else {
            legend = null;
        }

        // Bars fill toward zero, so negative values hang below the axis.
        seriesDefaults = new SeriesDefaults()
                .setRenderer(SeriesRenderers.BAR)
                .setRendererOptions(new BarRenderer()
                        .setBarMargin(5)
                        .setBarPadding(4))
                .setFillToZero(true)
                .setShadow(false);
        cursor = new Cursor()
                .setShow(true);

        init();
    }


    @Override
    protected Component createPanelContent() {
        chart = new DCharts()
                .setMarginLeft(40)
                .setMarginRight(70);

        chart.setEnableChartImageChangeEvent(true);

        // The intersection cast makes the lambda Serializable, as listeners held by a Vaadin page
        // need to be; each resize forces a full redraw.
        Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable) e -> redrawAdaptive());

        return chart;
    }

    @Override
    public DCharts getChart() {
        return chart;
    }

    /**
     * Only stores the reference; nothing is drawn until rewrite is called.
     */
    public void setData(Map<String, Map<Long, Double>> d) {
        data = d;
    }

    @Override
    public void rewrite() {
        redrawAdaptive();
    }

    /**
     * Clears any earlier component error before choosing between a full redraw and hiding the
     * chart.
     */
    private void redrawAdaptive() {
        chart.setComponentError(null);
        if (hasData()) {
            redraw();
        } else {
            redrawNoData();
        }
    }

    /**
     * True when no value is non-zero, which includes the case where every inner map is empty; each
     * value is unboxed, so values must be non-null.
     */
    private Boolean isZero() {
        Collection<Map<Long, Double>> collection = data.values();
        for (Map<Long, Double> map : collection) {
            for (Double val : map.values()) {
                if (val != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An all-zero data set counts as no data, so the chart is hidden rather than drawn flat.
     */
    private boolean hasData() {
        return ((data != null) && (!data.isEmpty()) && (!isZero()));
    }

    /**
     * Hides the chart and drops its fixed height; redraw's show() makes it visible again.
     */
    private void redrawNoData() {
        chart.setHeightUndefined();
        chart.hide();
    }

    /**
     * Scales the maximal values in data series and adds the K/M/G/T suffix if needed.
     * Also creates new data series and appends them to the datasource.
     */
    private void redraw() {
        if (data == null) {
            return;
        }

        Series series = new Series();
        DataSeries dataSeries = new DataSeries();

        // Starts at 0, so negative values never raise the maximum, and an all-negative set leaves
        // it at 0.
        double maxValueReal = 0;
        for (Map<Long, Double> plot : data.values()) {
            for (double value : plot.values()) {
                if (value > maxValueReal) {
                    maxValueReal = value;
                }
            }
        }
        // Clamped to at least 1. For a maximum of 0.5 this gives 1.0, and log(1.0/1.1)/ln1024 ≈
        // -0.014 truncates to 0, meaning no suffix.
        double maxValue = maxValueReal < 1.0d ? 1.0d : maxValueReal;

        // Natural logarithm of (the maximal value)/(magnitude switch threshold) divided to ln(1024)
        // This gives us the index of the suffix which we need for naming units.
        int rawMagnitude = (int) (Math.log(maxValue / magnitudeSwitchThreshold) / kiLog);
        // Clamps the index to 0..4. Anything beyond about 1.1×1024^5 still uses " T" with larger
        // numbers. Example: max 2,000,000 gives 2,000,000/1.1 = 1,818,182, ln ≈ 14.41, /6.93 ≈
        // 2.08, index 2, " M". The 1.1 threshold keeps 1100 unsuffixed (1000 < 1024), while 1200
        // gives index 1, " K".
        int magnitude = Math.max(0, Math.min(suffixes.length - 1, rawMagnitude));
        String suffix = suffixes[magnitude];
        // This value will be used to normalize the data.
        double divider = Math.pow(1024, magnitude);

        // Each entry adds one XYseries label and one newSeries, in map iteration order, so labels
        // and data series pair up by position.
        for (Map.Entry<String, Map<Long, Double>> entry : data.entrySet()) {
            String label = entry.getKey();
            Map<Long, Double> plot = entry.getValue();
            series.addSeries(new XYseries().setLabel(label));
            dataSeries.newSeries();

            for (Map.Entry<Long, Double> point : plot.entrySet()) {
                // Keys are seconds, so they are multiplied by 1000 in long arithmetic to get the
                // millisecond Date the date axis needs.
                String date = Convert.getDateAsStr(new Date(point.getKey() * 1000), "yyyy-MM-dd HH:mm:ss");
                // lets normalize our data, and add it
                dataSeries.add(new Object[]{date, point.getValue() / divider});
            }

        }

        // When no point was added, a single zero point at the current time is added so the chart
        // has data to render.
        if (dataSeries.isEmpty()) {
            dataSeries.add(new Object[]{Convert.getDateAsStr(new Date(), "yyyy-MM-dd HH:mm:ss"), 0});
        }

        Axes axes;
        // A maximum of exactly 1.0 gets a fixed Y range of -1..2 with unit ticks and integer
        // labels; the suffix is "" here because the index is 0.
        if (maxValueReal == 1.0d) {
            axes = new Axes()
                    .addAxis(new XYaxis()
                            .setRenderer(AxisRenderers.DATE)
                            .setTickOptions(new CanvasAxisTickRenderer().setAngle(-45))
                            .setNumberTicks(40))
                    .addAxis(new XYaxis(XYaxes.Y).setMin(-1).setMax(2)
                            .setTickOptions(new AxisTickRenderer().setFormatString("%d" + suffix))
                            .setTickInterval(1.0f));
        } else {
            // The scaled maximum decides the precision. For example, 2,000,000 / 1,048,576 ≈ 1.907
            // is below 10, so labels use "%.3f M"; 50 K would use "%d K".
            String valueFormat = ((maxValue / divider) < 10.0d) ? "%.3f" : "%d";
            axes = new Axes()
                    .addAxis(new XYaxis()
                            .setRenderer(AxisRenderers.DATE)
                            .setTickOptions(new CanvasAxisTickRenderer().setAngle(-45))
                            .setNumberTicks(40))
                    .addAxis(new XYaxis(XYaxes.Y)
                            .setTickOptions(new AxisTickRenderer().setFormatString(valueFormat + suffix)));
        }
        Highlighter highlighter = new Highlighter()
                .setShow(true)
                .setSizeAdjust(10)
                .setTooltipLocation(TooltipLocations.NORTH)
                .setTooltipAxes(TooltipAxes.BOTH);

        // The legend may be null, in which case Options gets no legend.
        Options options = new Options()
                .setAxes(axes)
                .addOption(highlighter)
                .setSeriesDefaults(seriesDefaults)
                .addOption(cursor)
                .setSeries(series)
                .setLegend(legend);

        // Options and data are replaced together, and show() reverses the hide done by
        // redrawNoData.
        chart.setOptions(options)
                .setDataSeries(dataSeries)
                .show();
    }

    @Override
    public Map<String, Map<Long, Double>> getData() {
        return data;
    }

    /**
     * Visibility is worked out from the current data rather than read from the chart component.
     */
    @Override
    public boolean isChartVisible() {
        return hasData();
    }
}
