/*
 * Shows a panel with a pie chart of session totals per authentication method. The constructor puts
 * an empty chart at a fixed width into the panel. Each call to redraw makes one slice for each
 * main EapMethodTypes value, using the sum of that method's value over every item, then sets the
 * pie options and shows the chart. The provider methods give access to that same chart, its
 * caption, its visibility and its PDF text.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.ui.Panel;

import java.util.Arrays;
import java.util.Set;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.options.Grid;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.series.PieRenderer;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.PieChartProvider;

/**
 * Обзор абонентских сессий, сгруппированных по Authentication method
 */
public class AuthMethodsSummaryPieChart extends Panel implements PieChartProvider {

    private final DCharts chart;
    private final int widthPixels = 350;

    public AuthMethodsSummaryPieChart() {
        super();
        chart = new DCharts();

        setSizeFull();
        addStyleName("light-caption-panel-pie");
        // The chart keeps this fixed 350-pixel width even though the panel itself fills all the
        // space it gets.
        chart.setWidth(widthPixels, Unit.PIXELS);
        setContent(chart);
    }

    /**
     * Отображение графика
     *
     * @param data данные для построения графика
     */
    public void redraw(Set<EapMethodTypesItem> data) {
        // Slice order, labels and colors all come from this one array, so the Nth color always
        // belongs to the Nth method. ALL is left out.
        final EapMethodTypes[] seriesInfos = EapMethodTypes.getMainValuesList().toArray(EapMethodTypes[]::new);

        // The new DataSeries stores one label and value pair for each add call, in the order the
        // calls are made.
        DataSeries dataSeries = (DataSeries) new DataSeries().newSeries();
        Series series = new Series();
        Arrays.stream(seriesInfos).forEach(seria -> {
            series.addSeries(new XYseries().setLabel(seria.getCaption())
                    .setColor(seria.getColor()));
            // An empty set gives a zero slice for every method; items with 3 and 5 for a method
            // give that method a slice of 8.
            dataSeries.add(seria.getCaption(), data.stream().mapToLong(seria::getValue).sum());
        });

        // The start angle of -90 degrees turns the pie so that slices begin from a different point
        // than the default.
        SeriesDefaults seriesDefaults = new SeriesDefaults().setRenderer(SeriesRenderers.PIE)
                .setRendererOptions(new PieRenderer().setStartAngle(-90).setShowDataLabels(true));

        Grid grid = new Grid();
        grid.setBackground("#FFFFFF").setDrawBorder(false).setShadow(false).setDrawGridlines(false);

        Highlighter highlighter = new Highlighter().setShow(true);

        Options options = new Options()
                .setSeries(series)
                .setSeriesColors(
                        Arrays.stream(seriesInfos)
                                .map(EapMethodTypes::getColor)
                                .toArray(String[]::new)
                )
                .setGrid(grid).setSeriesDefaults(seriesDefaults).setTextColor("#000000").setAnimate(true)
                .setHighlighter(highlighter);
        // Each redraw replaces the chart's data and options before it is shown again.
        chart.setDataSeries(dataSeries).setOptions(options).show();
    }

    @Override
    public String toPdfText() {
        // The chart adds no text to PDF output.
        return "";
    }

    @Override
    public String getClearName() {
        // The message key is built from the class name, which gives
        // "EapMethodTypes.Summary.caption".
        return Msg.getMessage(EapMethodTypes.class.getSimpleName() + ".Summary.caption");
    }

    @Override
    public boolean isChartVisible() {
        // The chart counts as visible exactly when this panel is visible.
        return isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }
}
