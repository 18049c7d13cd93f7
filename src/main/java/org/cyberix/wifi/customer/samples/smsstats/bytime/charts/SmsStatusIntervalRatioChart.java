/*
 * Draws the SMS confirmation ratio over time as a single line chart inside a dashboard panel. The
 * constructor picks title and help texts for the real or simple mode and stores that mode.
 * createPanelContent builds the DCharts component kept in chart, and each redraw fills it with
 * fresh ticks, values and options built from the given list.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import com.vaadin.ui.Component;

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
import org.dussan.vaadin.dcharts.renderers.series.LineRenderer;
import org.dussan.vaadin.dcharts.renderers.series.animations.LineAnimation;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;
import org.dussan.vaadin.dcharts.renderers.tick.CanvasAxisTickRenderer;
import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.ChartSeriesInfo;
import org.cyberix.wifi.customer.samples.smsstats.bytime.SmsStatusItem;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;

public class SmsStatusIntervalRatioChart extends DashboardSMSDataPanel {

    public SmsStatusIntervalRatioChart(boolean isReal) {
        super(SmsOutLangLabel.CONFIRMATION_RATIO.getValue(isReal),
              new GraphicHintData(SmsHelp.msg("CONFIRMED", isReal, "name"), SmsHelp.msg("CONFIRMED", isReal, "help"), SmsHelp.msg("CONFIRMED", isReal, "help.main")));
        // The mode is stored before init() runs, so any use of isReal reached from init() sees the
        // value passed in and not the default false.
        this.isReal = isReal;
        init();
    }

    @Override
    public Component createPanelContent() {
        return chart = new DCharts()
                .setEnableChartImageChangeEvent(true);
    }

    public void redraw(List<SmsStatusItem> data) {
        // A null or empty list only hides the chart. Its earlier data and options stay set and
        // show again once a later call with data reaches show().
        if (data == null || data.isEmpty()) {
            chart.hide();
        } else {
            Ticks timeTicks = new Ticks();
            DataSeries dataSeries = new DataSeries();
            Series series = new Series();

            // Times are read from the list's first and last positions, so the list is taken as
            // already in time order. redraw itself never sorts it.
            ChartTimeFormatter formatter = new ChartTimeFormatter(
                    data.get(0).getTime(),
                    data.get(data.size() - 1).getTime(),
                    data.size()
            );
            // One tick is added per item in list order, so tick i labels value i of the series
            // built below.
            data.stream()
                    .map(SmsStatusItem::getTime)
                    .forEach(time -> timeTicks.add(new Object[]{formatter.formatNext(time)}));

            // Only the confirmation-ratio series is plotted, and isReal chooses which variant
            // supplies its label, colour and values.
            ChartSeriesInfo seria = ChartSeriesInfo.getConfirmationRatio(isReal);

            series.addSeries(new XYseries().setLabel(seria.getLegendLabel()).setColor(seria.getColor()));
            // The values go in as one array in the same order as the ticks.
            dataSeries.add(data.stream().map(seria::getValue).toArray());

            // With the enhanced renderer, clicking a legend entry toggles its series and replots
            // the chart.
            Legend legend = new Legend()
                    .setShow(true)
                    .setRenderer(LegendRenderers.ENHANCED)
                    .setRendererOptions(new EnhancedLegendRenderer()
                                                .setSeriesToggle(SeriesToggles.SLOW)
                                                .setSeriesToggleReplot(true))
                    .setPlacement(LegendPlacements.INSIDE);

            SeriesDefaults seriesDefaults = new SeriesDefaults()
                    .setDisableStack(false)
                    .setRendererOptions(new LineRenderer().setAnimation((LineAnimation) new LineAnimation().setSpeed(500)))
                    .setShadow(false);

            CanvasAxisTickRenderer tickRenderer = new CanvasAxisTickRenderer().setAngle(-90);

            // X is a category axis that uses the time labels as its ticks, rotated -90 degrees. Y
            // is fixed to 0..100 with 11 ticks, so the step is (100 - 0) / (11 - 1) = 10, and each
            // tick shows as a whole percent such as 40%.
            Axes axes = new Axes()
                    .addAxis(new XYaxis()
                                     .setRenderer(AxisRenderers.CATEGORY)
                                     .setTickOptions(tickRenderer)
                                     .setTicks(timeTicks))
                    .addAxis(new XYaxis(XYaxes.Y)
                                     .setMin(0)
                                     .setMax(100)
                                     .setNumberTicks(11)
                                     .setTickOptions(new AxisTickRenderer().setFormatString("%d%%")));

            // The tooltip shows only the Y value, above the highlighted point.
            Highlighter highlighter = new Highlighter()
                    .setShow(true)
                    .setShowTooltip(true)
                    .setTooltipLocation(TooltipLocations.NORTH)
                    .setTooltipAxes(TooltipAxes.Y_BAR);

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

            // show() is needed here because an earlier empty redraw may have hidden the chart.
            chart.setDataSeries(dataSeries)
                 .setOptions(options)
                 .show();
        }
    }

}
