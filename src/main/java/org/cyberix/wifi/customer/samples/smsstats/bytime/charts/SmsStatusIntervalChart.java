/*
 * Stacked bar chart of SMS status counts over time for the plain or the real variant.
 * createPanelContent creates the empty chart. redraw then selects the efficiency series for the
 * variant, makes one time label per row with ChartTimeFormatter, builds one data array per series,
 * and sizes the y axis from the largest value. Last, it applies the whole option set and shows the
 * chart, or hides it when there is no data.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import com.vaadin.ui.Component;

import java.util.Arrays;
import java.util.List;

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
import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.ChartSeriesInfo;
import org.cyberix.wifi.customer.samples.smsstats.bytime.SmsStatusItem;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;

public class SmsStatusIntervalChart extends DashboardSMSDataPanel {
    public SmsStatusIntervalChart(boolean isReal) {
        super(SmsOutLangLabel.SMS_STATUS_INTERVAL_CHART.getValue(isReal),
              new GraphicHintData(SmsHelp.msg(SmsHelp.EFFICIENCY, isReal, SmsHelp.NAME),
                                  SmsHelp.msg(SmsHelp.EFFICIENCY, isReal, SmsHelp.HELP),
                                  SmsHelp.msg(SmsHelp.EFFICIENCY, isReal, SmsHelp.HELP_MAIN)));
        this.isReal = isReal;
        init();
    }

    @Override
    public Component createPanelContent() {
        // The chart field is set here, so redraw must not run before the panel content has been
        // created.
        return chart = new DCharts().setEnableChartImageChangeEvent(true);
    }

    public void redraw(List<SmsStatusItem> data) {
        // With null or empty data the chart is only hidden, and its previous series and options
        // are left in place.
        if (data == null || data.isEmpty()) {
            chart.hide();
        } else {
            // Only efficiency entries that match this panel's variant are kept, in declaration
            // order; that order decides which series is stacked above which.
            ChartSeriesInfo[] seriesInfos = Arrays.stream(ChartSeriesInfo.values())
                                                  .filter(i -> i.getChartType().isSmsEfficiency())
                                                  .filter(i -> isReal == i.getChartType().isReal())
                                                  .toArray(ChartSeriesInfo[]::new);
            Ticks timeTicks = new Ticks();
            DataSeries dataSeries = new DataSeries();
            Series series = new Series();

            // The first and last row times serve as the range ends for choosing the label format.
            ChartTimeFormatter formatter =
                    new ChartTimeFormatter(data.get(0).getTime(), data.get(data.size() - 1).getTime(), data.size());
            // Labels are made one after another in row order, because formatNext compares each
            // time with the one before it.
            data.stream().map(SmsStatusItem::getTime).forEach(time -> {
                String timeLabel = formatter.formatNext(time);
                timeTicks.add(timeLabel);
            });

            // Fill data
            Arrays.stream(seriesInfos).forEach(i -> {
                // The legend entry and the data array are added in the same pass, so series i
                // always lines up with data array i and its colour.
                series.addSeries(new XYseries().setLabel(i.getLegendLabel())
                                               .setColor(i.getColor()));
                dataSeries.add(data.stream()
                                   .map(i::getValue)
                                   .toArray());
            });

            // This is the largest single-series value in any row, not the height of the stacked
            // bar. For example, a row with 3 and 4 gives 4, even though its bar reaches 7.
            long maxValue = data.stream()
                                .mapToLong(i -> Arrays.stream(seriesInfos)
                                                      .map(j -> j.getValue(i))
                                                      .mapToLong(Number::longValue)
                                                      .max()
                                                      .orElse(0L))
                                .max()
                                .orElse(0L);


            // The enhanced legend lets a user click to hide or show a series and replots after the
            // toggle.
            Legend legend = new Legend()
                    .setShow(true)
                    .setRenderer(LegendRenderers.ENHANCED)
                    .setRendererOptions(new EnhancedLegendRenderer()
                                                .setSeriesToggle(SeriesToggles.SLOW)
                                                .setSeriesToggleReplot(true))
                    .setPlacement(LegendPlacements.INSIDE);

            // Stacking is turned on here and by setStackSeries(true) below. Zero padding and
            // margin make neighbouring bars touch, and each bar grows with an animation speed of
            // 500.
            SeriesDefaults seriesDefaults = new SeriesDefaults()
                    .setDisableStack(false)
                    .setRendererOptions(new BarRenderer()
                                                .setBarPadding(0)
                                                .setBarMargin(0)
                                                .setAnimation((BarAnimation) new BarAnimation()
                                                                      .setSpeed(500)))
                    .setShadow(false)
                    .setGridBorderWidth(0f);

            // The x-axis labels are rotated by −90 so that long date and time labels fit below
            // narrow bars.
            CanvasAxisTickRenderer tickRenderer = new CanvasAxisTickRenderer().setAngle(-90);

            XYaxis yaxis = new XYaxis(XYaxes.Y)
                    .setTickOptions(new AxisTickRenderer().setFormatString("%d"));
            // The y ticks are formatted as whole numbers with %d. For small maxima the tick count
            // is fixed at maxValue + 2, e.g. a maximum of 3 gives 5 ticks and a maximum of 0 gives
            // 2.
            boolean isReduceYAxisTicks = maxValue < 6;
            if (isReduceYAxisTicks) {
                yaxis.setNumberTicks((int) (maxValue + 2));
            }

            // The x axis is a category axis built from the formatted labels, so bars are evenly
            // spaced whatever the real gaps in time.
            Axes axes = new Axes()
                    .addAxis(new XYaxis()
                                     .setRenderer(AxisRenderers.CATEGORY)
                                     .setTickOptions(tickRenderer)
                                     .setTicks(timeTicks))
                    .addAxis(yaxis);

            // Hovering over a bar shows a tooltip above it with both its category and its value.
            Highlighter highlighter = new Highlighter()
                    .setShow(true)
                    .setShowTooltip(true)
                    .setTooltipLocation(TooltipLocations.NORTH)
                    .setTooltipAxes(TooltipAxes.XY_BAR);

            Grid grid = new Grid()
                    .setBackground("#FFFFFF")
                    .setDrawBorder(false)
                    .setShadow(false);

            Options options = new Options()
                    .setSeriesDefaults(seriesDefaults)
                    .setLegend(legend)
                    .setStackSeries(true)
                    .setSeries(series)
                    .setAxes(axes)
                    .setGrid(grid)
                    .setAnimate(true)
                    .setHighlighter(highlighter);

            // The data and options are replaced as a whole on every redraw, and show() reverses
            // any earlier hide().
            chart.setDataSeries(dataSeries)
                 .setOptions(options)
                 .show();
        }
    }
}
