/*
 * Renders time-bucketed authentication counts as a bar chart inside a panel, with one coloured
 * series per AuthTypes constant. The constructor only sets up the panel and an empty DCharts.
 * redraw does the real work: it turns a sorted set of AuthTypeItem rows into X-axis category
 * ticks, one data array per type and a full Options object, then calls show. Each redraw builds
 * fresh ticks, series and options, so nothing from an earlier call carries over. The ChartProvider
 * methods expose the caption, the visibility and the same chart instance that redraw fills.
 */
package org.cyberix.wifi.customer.samples.authtype;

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
 * Bar-диаграмма количества аутентификаций по типам {@link AuthTypes}.
 * Для каждого типа аутентификации строится отдельная серия.
 */
public class AuthTypeChart
       extends Panel
       implements ChartProvider {

    /**
     * Диаграмма Charts.
     */
    private final DCharts chart = new DCharts();

    /**
     * Инициализация Bar-диаграммы.
     */
    public AuthTypeChart() {
        // The chart has a fixed 600 px height; only the panel is sized to fill its container.
        chart.setHeight(600, Sizeable.Unit.PIXELS);
        setSizeFull();
        setCaption(Msg.getMessage("AuthTypes.AuthTypeChart.caption"));
        addStyleName("light-caption-panel");
        setContent(chart);
    }

    /**
     * Пересоздание данных на диаграмме с помощью переданного {@code source}.
     *
     * @param source данные для отображения
     */
    public void redraw(SortedSet<AuthTypeItem> source) {
        // Series follow the enum declaration order, and this one array drives the labels, the data
        // arrays and the maximum search below, so index k in series and in dataSeries always
        // refers to the same type.
        final AuthTypes[] seriesInfos = Arrays.stream(AuthTypes.values()).toArray(AuthTypes[]::new);

        // метки оси X (время)
        final Ticks timeTicks = new Ticks();

        // коллекция данных из items
        final DataSeries dataSeries = new DataSeries();

        // данные для работы с диаграммой
        final Series series = new Series();

        // source must not be empty, because first() and last() throw NoSuchElementException on an
        // empty SortedSet; the formatter gets the first and last times in the set's order plus the
        // item count.
        final ChartTimeFormatter formatter = new ChartTimeFormatter(source.first().getTime(), source.last().getTime(), source.size());

        // There is one X tick per item, in the set's iteration order, which is also the order of
        // values in every data array, so tick i labels the i-th bar group.
        source.stream().map(AuthTypeItem::getTime).forEach(time -> timeTicks.add(formatter.formatNext(time)));
        Arrays.stream(seriesInfos).forEach(i -> {
            series.addSeries(new XYseries().setLabel(i.getCaption()).setColor(i.getColor()));
            // Each data array holds one value per item for this type, so three items give a
            // three-element array; it is added in the same step as its XYseries, so labels and
            // colours line up with the data.
            dataSeries.add(source.stream().map(i::getValue).toArray());
        });

        // This is the largest single value over every type and item; for example, items with
        // values (3, 1) and (0, 4) give 4, and orElse(0) covers a stream with no elements.
        final long maxValue = source.stream().mapToLong((AuthTypeItem i) -> {
            return Arrays.stream(seriesInfos)
                         .map(j -> j.getValue(i))
                         .mapToLong(Number::longValue)
                         .max()
                         .orElse(0);
        }).max()
          .orElse(0);



        // The enhanced legend sits inside the plot and lets a series be toggled on and off,
        // replotting the chart each time.
        final Legend legend = new Legend().setShow(true)
                                          .setRenderer(LegendRenderers.ENHANCED)
                                          .setRendererOptions(new EnhancedLegendRenderer().setSeriesToggle(SeriesToggles.SLOW)
                                                                                          .setSeriesToggleReplot(true))
                                          .setPlacement(LegendPlacements.INSIDE);

        final SeriesDefaults seriesDefaults = new SeriesDefaults().setDisableStack(false)
                                                                  .setRendererOptions(new BarRenderer().setBarPadding(0)
                                                                                                       .setBarMargin(2)
                                                                                                       .setAnimation((BarAnimation) new BarAnimation().setSpeed(500)))
                                                                  .setShadow(false)
                                                                  .setGridBorderWidth(0);

        // X labels are rotated by -90 degrees, so the time labels run vertically.
        final CanvasAxisTickRenderer tickRenderer = new CanvasAxisTickRenderer()
                .setAngle(-90);

        final XYaxis yaxis = new XYaxis(XYaxes.Y).setTickOptions(new AxisTickRenderer().setFormatString("%d"));
        // при малых значениях ограничиваем число делений оси Y
        final boolean isReduceYAxisTicks = maxValue < 6;
        // For example, a maxValue of 4 gives 6 Y ticks and a maxValue of 0 gives 2; from 6 upward
        // the axis keeps its default tick count.
        if (isReduceYAxisTicks) {
            yaxis.setNumberTicks((int) (maxValue + 2));
        }
        // The category renderer places the timeTicks labels one per bar group instead of treating
        // X as a numeric scale.
        final Axes axes = new Axes().addAxis(new XYaxis().setRenderer(AxisRenderers.CATEGORY)
                                                         .setTickOptions(tickRenderer)
                                                         .setTicks(timeTicks))
                                    .addAxis(yaxis);



        final Highlighter highlighter = new Highlighter().setShow(true)
                                                         .setShowTooltip(true)
                                                         .setTooltipLocation(TooltipLocations.NORTH)
                                                         .setTooltipAxes(TooltipAxes.XY_BAR);

        final Grid grid = new Grid().setBackground("#FFFFFF")
                                    .setDrawBorder(false)
                                    .setShadow(false);

       final Options options = new Options().setSeriesDefaults(seriesDefaults)
                                            .setLegend(legend)
                                            .setSeries(series)
                                            .setAxes(axes)
                                            .setGrid(grid)
                                            .setAnimate(true)
                                            .setHighlighter(highlighter);

        // Setting the data and options and then calling show replaces whatever an earlier redraw
        // displayed.
        chart.setDataSeries(dataSeries)
             .setOptions(options)
             .show();
    }

    @Override
    public String getClearName() {
        // Uses the same message key as the panel caption set in the constructor.
        return Msg.getMessage("AuthTypes.AuthTypeChart.caption");
    }

    @Override
    public boolean isChartVisible() {
        // Reports the panel's own visibility.
        return isVisible();
    }

    @Override
    public DCharts getChart() {
        // Returns the same instance that redraw fills.
        return chart;
    }
}
