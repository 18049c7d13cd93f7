/*
 * Draws a pie chart with one slice per authentication type, in enum order, sized by the sum of
 * that type's value over all given items. The panel holds a single DCharts component of fixed
 * width. Each redraw builds new data and options and shows them on that component. The provider
 * methods expose the chart, a caption from the message bundle and a visibility flag that follows
 * the panel's own.
 */
package org.cyberix.wifi.customer.samples.authtype;

import com.vaadin.ui.Panel;

import java.util.Arrays;
import java.util.Set;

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
import org.cyberix.wifi.customer.tools.PieChartProvider;

/**
 * Pie chart of the total count per authentication type over all intervals.
 */
public class AuthTypeSummaryPieChart extends Panel implements PieChartProvider {

    /**
     * Created once and reused by every redraw, so getChart always returns the same component that
     * redraw updates.
     */
    private final DCharts chart = new DCharts();

    public AuthTypeSummaryPieChart() {
        super();
        setSizeFull();
        addStyleName("light-caption-panel-pie");
        chart.setWidth(300, Unit.PIXELS);
        setContent(chart);
    }

    /**
     * An empty set still yields one slice per type, each with a total of zero.
     */
    public void redraw(Set<AuthTypeItem> data) {
        // Enum order fixes the series order. Colors at setSeriesColors are matched to series by
        // this same order.
        final AuthTypes[] seriesInfos = Arrays.stream(AuthTypes.values()).toArray(AuthTypes[]::new);

        @SuppressWarnings({"unchecked", "rawtypes"})
        DataSeries dataSeries = (DataSeries) new DataSeries().newSeries();
        Series series = new Series();

        // Each type adds its label and color to the series list and its data point in the same
        // step, which keeps the two aligned by index.
        Arrays.stream(seriesInfos).forEach(seria -> {
            series.addSeries(new XYseries().setLabel(seria.getCaption()).setColor(seria.getColor()));
            // Sums across all items, so items whose values for this type are 3 and 5 give a slice
            // of 8.
            dataSeries.add(seria.getCaption(), data.stream().mapToLong(seria::getValue).sum());
        });

        final SeriesDefaults seriesDefaults = new SeriesDefaults()
                .setRenderer(SeriesRenderers.PIE)
                .setRendererOptions(new PieRenderer()
                        .setStartAngle(-90).setShowDataLabels(true));

        final Grid grid = new Grid();
        grid.setBackground("#FFFFFF").setDrawBorder(false).setShadow(false).setDrawGridlines(false);

        // The same per-type colors are also passed as the chart palette, in the same enum order as
        // the series.
        Options options = new Options()
                .setSeries(series)
                .setSeriesColors(Arrays.stream(seriesInfos).map(AuthTypes::getColor).toArray(String[]::new))
                .setGrid(grid)
                .setSeriesDefaults(seriesDefaults)
                .setTextColor("#000000").setAnimate(true);

        // Data and options are rebuilt on every call, so nothing from a previous redraw is kept.
        chart
                .setDataSeries(dataSeries)
                .setOptions(options)
                .show();
    }

    @Override
    public String toPdfText() {
        return "Test";
    }

    @Override
    public String getClearName() {
        return Msg.getMessage("AuthTypes.Summary.caption");
    }

    @Override
    public boolean isChartVisible() {
        // The chart counts as visible exactly when this panel is.
        return isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }
}
