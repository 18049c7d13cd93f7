/*
 * Base bar-chart panel: callers pass a map of series label to key-to-value map through setData,
 * and rewrite or a browser resize then triggers redrawAdaptive. That either hides the chart when
 * data is missing or all zero, or picks a byte or time unit from the largest value. It then lets
 * the subclass's getTicks fill the series, value rows and tick labels scaled by that unit, and
 * sizes and configures the DCharts component. The legend, bar defaults and cursor are built once
 * in the constructor and reused on every redraw.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.data.Ticks;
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
import org.cyberix.ui.lang.YBytesUnit;
import org.cyberix.ui.lang.YTimeUnit;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.tools.ChartProvider;

/**
 * Panel for displaying bar graphics.
 *
 */
public abstract class GraphicPanel<T> extends DashboardSSIDDataPanel implements ChartProvider {

    /**
     * Same threshold and bases as ByteTools: a unit step is taken only once the value reaches 1.1
     * of the base.
     */
    private final double magnitudeSwitchThreshold = 1.1;
    private final double byteBase = 1024.0;
    private final double byteLog = Math.log(byteBase);
    private final double timeBase = 60.0;
    private final double timeLog = Math.log(timeBase);

    /**
     * Created by createPanelContent; null until then.
     */
    private DCharts chart;

    private final Legend legend;
    private final SeriesDefaults seriesDefaults;
    private final Cursor cursor;
    private final StatsParamsPanel statsParamsPanel;

    /**
     * Series label to per-key values, held by reference and only read on redraw.
     */
    private Map<String, Map<T, Double>> data;
    private boolean showBytes;
    private boolean showSeconds;

    /**
     * Constructor.
     *
     * @param caption        caption
     * @param statPanel      parameter panel
     * @param useLegend      display legend for graph
     * @param hintData       data for hint
     */
    public GraphicPanel(String caption, StatsParamsPanel statPanel, final boolean useLegend
            , GraphicHintData hintData) {
        super(null, null, caption, hintData);
        this.statsParamsPanel = statPanel;

        // Without a legend this field stays null, and redraw leaves the chart's legend unset.
        if (useLegend) {
            legend = new Legend().setShowLabels(true).setShow(true)
                    .setRenderer(LegendRenderers.ENHANCED)
                    .setRendererOptions(new EnhancedLegendRenderer()
                            .setSeriesToggle(SeriesToggles.SLOW)
                            .setSeriesToggleReplot(true));
        } else {
            legend = null;
        }

        seriesDefaults = new SeriesDefaults()
                .setRenderer(SeriesRenderers.BAR)
                .setRendererOptions(new BarRenderer().setBarMargin(5).setBarPadding(4))
                .setFillToZero(true).setShadow(false);

        cursor = new Cursor().setShow(true);
        // Runs after every final field is assigned.
        init();
    }

    /**
     * Implementations add one labelled XYseries and one value row per data series, divide values
     * by divider, and return tick labels in row order; a null or empty result hides the chart.
     */
    public abstract Object[] getTicks(double divider, Series series, DataSeries dataSeries);

    @Override
    protected Component createPanelContent() {
        chart = new DCharts()
                .setMarginLeft(40)
                .setMarginRight(70)
                .setEnableChartImageChangeEvent(true);
        // The intersection cast makes the lambda Serializable so it can be stored in the
        // serialized Vaadin session; each call registers another listener.
        Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable)
                e -> redrawAdaptive());
        return chart;
    }

    @Override
    public DCharts getChart() {
        return chart;
    }

    /**
     * Does not redraw; call rewrite afterwards to show the new data.
     */
    public void setData(Map<String, Map<T, Double>> d) {
        data = d;
    }

    public void setShowBytes(boolean showBytes) {
        this.showBytes = showBytes;
    }

    @Override
    public synchronized void reload() {
        // Данные обновляются через setData
    }

    @Override
    public void rewrite() {
        redrawAdaptive();
    }

    /**
     * <p>Redraws the chart, or hides it when</p>
     * <p>there is no data</p>
     */
    private void redrawAdaptive() {
        // Clears the chart's component error before drawing.
        chart.setComponentError(null);
        if (hasData()) {
            redraw();
        } else {
            redrawNoData();
        }
    }

    /**
     * True when no value differs from 0, including when every series map is empty.
     */
    private Boolean isZero() {
        Collection<Map<T, Double>> collection = data.values();
        for (Map<T, Double> map : collection) {
            for (Double val : map.values()) {
                if (val != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasData() {
        return data != null && !data.isEmpty() && !isZero();
    }

    private void redrawNoData() {
        chart.setHeightUndefined();
        chart.hide();
    }

    private void redraw() {
        try {
            Series series = new Series();
            DataSeries dataSeries = new DataSeries();
            // Values are truncated to long and negatives never raise the max, so a data set whose
            // largest value is below 1 keeps magnitude 0.
            long maxValue = 0;
            for (Map<T, Double> plot : data.values()) {
                for (double value : plot.values())
                    if (value > maxValue)
                        maxValue = (long) value;
            }

            int magnitude;
            // Example with bytes: a max of 5,000,000 gives floor(log1024(5,000,000 / 1.1)) = 2,
            // divider 1024² = 1,048,576, axis max about 4.8. With seconds, 7200 gives
            // floor(log60(6545)) = 2, divider 3600. Bytes wins when both flags are set.
            if (showBytes && maxValue != 0) {
                magnitude = (int) (Math.log(maxValue / magnitudeSwitchThreshold) / byteLog);
                magnitude = Math.max(0, Math.min(YBytesUnit.values().length - 1, magnitude));
            } else if (showSeconds && maxValue != 0) {
                magnitude = (int) (Math.log(maxValue / magnitudeSwitchThreshold) / timeLog);
                magnitude = Math.max(0, Math.min(YTimeUnit.values().length - 1, magnitude));
            } else {
                magnitude = 0;
            }
            String suffix;
            double divider;
            // With neither flag set, values are drawn unscaled and without a suffix.
            if (showBytes) {
                suffix = " " + YBytesUnit.values()[magnitude].getUnit();
                divider = Math.pow(byteBase, magnitude);
            } else if (showSeconds) {
                suffix = " " + YTimeUnit.values()[magnitude].getUnit();
                divider = Math.pow(timeBase, magnitude);
            } else {
                suffix = "";
                divider = 1;
            }

            // getTicks also fills series and dataSeries, so it must run before the options below
            // are assembled.
            Object[] ticks = getTicks(divider, series, dataSeries);
            if (ticks == null || ticks.length == 0) {
                redrawNoData();
                return;
            }
            // Scaled maxima below 20 get one decimal on the Y axis and larger ones an integer
            // format; the 4.8 in the example above keeps the decimal.
            boolean showDecimal = (maxValue / divider) < 20;
            String valueFormat = showDecimal ? "%.1f" : "%'d";
            CanvasAxisTickRenderer tickRenderer = new CanvasAxisTickRenderer().setAngle(-45);
            // Height grows 4.5 px for each character of the longest tick label beyond two, leaving
            // room for labels rotated by -45 degrees: a 10-character label gives 300 + 8 × 4.5 =
            // 336 px.
            int maxTick = Integer.MIN_VALUE;
            for (Object o : ticks)
                maxTick = Math.max(o.toString().length(), maxTick);
            chart.setHeight(300 + ((maxTick - 2) * 4.5f), Sizeable.Unit.PIXELS);
            // X is a category axis carrying the tick labels; Y starts at 0 and appends the unit
            // suffix to each value.
            Axes axes = new Axes()
                    .addAxis(new XYaxis().setRenderer(AxisRenderers.CATEGORY)
                            .setTickOptions(tickRenderer)
                            .setTicks(new Ticks().add(ticks)))
                    .addAxis(new XYaxis(XYaxes.Y).setMin(0)
                            .setTickOptions(new AxisTickRenderer().setFormatString(valueFormat + suffix)));

            Highlighter highlighter = new Highlighter().setShow(true).setSizeAdjust(10)
                    .setTooltipLocation(TooltipLocations.NORTH)
                    .setTooltipAxes(TooltipAxes.Y);

            Options options = new Options().setSeriesDefaults(seriesDefaults)
                    .setSeries(series).setAxes(axes).addOption(highlighter).addOption(cursor);
            if (legend != null) {
                options.setLegend(legend);
            }
            // show and setVisible undo the hiding done by redrawNoData.
            chart.setDataSeries(dataSeries).setOptions(options).show().setVisible(true);
        } catch (Exception e) {
            Log.L.error(getClearName(), e);
        }
    }

    public StatsParamsPanel getStatsParamsPanel() {
        return statsParamsPanel;
    }

    @Override
    public Map<String, Map<T, Double>> getData() {
        return data;
    }

    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    /**
     * Reflects only the data check, so a non-empty data set whose getTicks returns no ticks still
     * reports true.
     */
    @Override
    public boolean isChartVisible() {
        return hasData();
    }
}
