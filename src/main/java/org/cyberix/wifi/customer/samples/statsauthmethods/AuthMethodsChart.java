/*
 * Draws the time statistics of EAP method attempts as a bar chart inside a captioned panel and
 * hands the chart to export code through ChartProvider. redraw takes the time-sorted items, builds
 * one time tick per item and one bar series per main EAP method type, then sets the options and
 * shows the chart. Each call rebuilds the ticks, data and options from scratch, so nothing from an
 * earlier draw carries over.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Panel;

import java.util.Arrays;
import java.util.SortedSet;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.data.Ticks;
import org.dussan.vaadin.dcharts.metadata.LegendPlacements;
import org.dussan.vaadin.dcharts.metadata.SeriesToggles;
import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.LegendRenderers;
import org.dussan.vaadin.dcharts.options.Axes;
import org.dussan.vaadin.dcharts.options.Grid;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Legend;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.legend.EnhancedLegendRenderer;
import org.dussan.vaadin.dcharts.renderers.series.BarRenderer;
import org.dussan.vaadin.dcharts.renderers.series.animations.BarAnimation;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;
import org.dussan.vaadin.dcharts.renderers.tick.CanvasAxisTickRenderer;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.ChartTimeFormatter;
import org.cyberix.wifi.customer.tools.ChartProvider;

/**
 * Панель с графиком по попыткам
 */
public class AuthMethodsChart extends Panel implements ChartProvider {
    /**
     * Created once and reused. redraw only swaps its data series and options, and on empty data it
     * hides the chart rather than removing it.
     */
    private final DCharts chart;
    private final int chartHeight = 550;

    public AuthMethodsChart() {
        chart = new DCharts();
        chart.setHeight(chartHeight, Sizeable.Unit.PIXELS);

        setSizeFull();
        setCaption(Msg.getMessage("EapMethodTypes.EapMethodTypeChart.caption"));
        addStyleName("light-caption-panel");
        setContent(chart);
    }

    /**
     * Empty data (the Bonnie source gives none) hides the chart. The ticks and every series row
     * all walk data in its sorted order, so column i of each series lines up with tick i.
     */
    public void redraw(final SortedSet<EapMethodTypesItem> data) {
        if (data.isEmpty()) {
            chart.hide();
            return;
        }
        // The fixed list of main method types sets both the series order in the legend and the row
        // order in dataSeries, so series i takes its label and color from seriesInfos[i].
        final EapMethodTypes[] seriesInfos = EapMethodTypes.getMainValuesList().toArray(new EapMethodTypes[0]);
        final Ticks timeTicks = new Ticks();
        final DataSeries dataSeries = new DataSeries();
        final Series series = new Series();

        // The formatter gets the whole span and the item count up front, and the ticks are then
        // built in one pass over the sorted times, calling formatNext once per item.
        final ChartTimeFormatter formatter = new ChartTimeFormatter(data.first().getTime(), data.last().getTime(), data.size());

        data.stream().map(EapMethodTypesItem::getTime)
                .forEach(time -> timeTicks.add(formatter.formatNext(time)));

        Arrays.stream(seriesInfos)
                .forEach(item -> {
                    series.addSeries(new XYseries().setLabel(item.getCaption()).setColor(item.getColor()));
                    dataSeries.add(data.stream().map(item::getValue).toArray());
                });

        // This is the largest single count over every item and every series, and it is used only
        // to choose the y-axis tick count; for example, counts of 2, 5 and 3 give 5.
        final long maxValue = data.stream()
                .mapToLong(item -> Arrays.stream(seriesInfos)
                        .map(j -> j.getValue(item))
                        .mapToLong(Number::longValue)
                        .max().orElse(0L))
                .max().orElse(0L);

        final Legend legend = new Legend()
                .setRowSpacing("0.01em")
                .setFontSize("0.65em")
                .setShow(true)
                .setRenderer(LegendRenderers.ENHANCED)
                .setRendererOptions(new EnhancedLegendRenderer()
                        .setSeriesToggle(SeriesToggles.SLOW)
                        .setSeriesToggleReplot(true))
                .setPlacement(LegendPlacements.INSIDE);

        final SeriesDefaults seriesDefaults = new SeriesDefaults()
                .setDisableStack(false)
                .setRendererOptions(new BarRenderer().setBarPadding(0)
                        .setBarMargin(2).setAnimation((BarAnimation) new BarAnimation().setSpeed(500)))
                .setShadow(false)
                .setGridBorderWidth(0);

        final CanvasAxisTickRenderer tickRenderer = new CanvasAxisTickRenderer().setAngle(-90);
        final XYaxis yAxis = new XYaxis(XYaxes.Y).setTickOptions(new AxisTickRenderer().setFormatString("%d"));

        // Below 6, the tick count is fixed at maxValue + 2: a maximum of 3 gives 5 ticks and a
        // maximum of 0 gives 2. From 6 up, the count is left to the chart library.
        final boolean isReduceYAxisTicks = maxValue < 6L;
        if (isReduceYAxisTicks) {
            yAxis.setNumberTicks((int) (maxValue + 2L));
        }

        // The x axis is a category axis fed with the formatted time ticks, with its labels rotated
        // -90 degrees so they read vertically; the y axis uses the %d integer format set above.
        final Axes axes = new Axes()
                .addAxis(new XYaxis()
                        .setRenderer(AxisRenderers.CATEGORY)
                        .setTickOptions(tickRenderer)
                        .setTicks(timeTicks))
                .addAxis(yAxis);

        final Highlighter highlighter = new Highlighter()
                .setShow(true)
                .setShowTooltip(true)
                .setTooltipLocation(TooltipLocations.NORTH)
                .setTooltipAxes(TooltipAxes.XY_BAR);

        final Grid grid = new Grid().setBackground("#FFFFFF")
                .setDrawBorder(false)
                .setShadow(false);

        Options options = new Options()
                .setSeriesDefaults(seriesDefaults)
                .setLegend(legend)
                .setSeries(series)
                .setAxes(axes)
                .setGrid(grid)
                .setAnimate(true)
                .setHighlighter(highlighter);

        // Data and options are set before show(), so the chart becomes visible again after an
        // earlier empty redraw hid it.
        chart.setDataSeries(dataSeries).setOptions(options).show();
    }

    @Override
    public String getClearName() {
        return Msg.getMessage("EapMethodTypes.EapMethodTypeChart.caption");
    }

    @Override
    public boolean isChartVisible() {
        // Reports the panel's own visibility, which chart.hide() in redraw does not change, so the
        // chart still counts as visible here after an empty redraw.
        return isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }
}
