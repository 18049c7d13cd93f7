/*
 * Draws a pie chart of labelled counts with an HTML legend beside it, and can render the same
 * figures as PDF table markup. The data map is read only through its first entry: the key is the
 * total as a long, and the value maps labels to counts. redraw sorts the counts in descending
 * order and keeps the top eight. Within those, it merges "other_count", "unknown" and "n/a" into
 * one localized "other" slice. It then fills both the chart series and a PieLegendData, which
 * setMyLegendValue and toPdfText both read. rewrite and browser window resizes call
 * redrawAdaptive.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.google.common.collect.Iterables;
import com.google.common.html.HtmlEscapers;
import com.google.common.util.concurrent.AtomicDouble;
import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.dussan.vaadin.dcharts.ChartImageFormat;
import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.options.Cursor;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.series.PieRenderer;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.render.IRendered;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;
import org.cyberix.wifi.customer.tools.PieChartProvider;

/**
 * Pie chart panel.
 *
 */
public class PieChartPanel extends DashboardSSIDDataPanel implements PieChartProvider {

    /**
     * Labels longer than this are cut to 29 characters plus "..." when no renderer is given.
     */
    private static final int MAX_VEN_NAME = 32;
    private static final String DOTS = "...";
    /**
     * One of the keys merged into the "other" slice.
     */
    private static final String UNKNOWN = "unknown";

    private final Cursor cursor;
    /**
     * Only the first entry is used; its key must parse as a long total.
     */
    private Map<String, Map<String, Double>> data;
    private DCharts chart;

    private final SeriesDefaults seriesDefaults;

    /**
     * Slice labels use two decimals; the percent format appends a literal % sign.
     */
    private final static String TOOLTIP_FORMAT_STRING = "%.2f";
    private final static String PERCENT_FORMAT_STRING = "%.2f%%";

    private Label myLegend;
    private final IRendered<String> rendered;
    /**
     * Rebuilt on each successful redraw; toPdfText needs a redraw to have run first.
     */
    private PieLegendData legendData;

    public PieChartPanel(String caption, IRendered<String> rendered, GraphicHintData hintData) {
        super(null, null, caption, hintData);

        this.rendered = rendered;
        // Slices below the data label threshold of 5 (percent, in jqPlot pie terms) get no label
        // on the chart.
        seriesDefaults = new SeriesDefaults()
                .setRenderer(SeriesRenderers.PIE)
                .setRendererOptions(new PieRenderer()
                        .setShowDataLabels(true)
                        .setDataLabelPositionFactor(1.0f)
                        .setDataLabelThreshold(5)
                        .setShadowDepth(0)
                        .setDataLabelFormatString(TOOLTIP_FORMAT_STRING))
                .setGridBorderWidth(0);

        cursor = new Cursor().setShow(true);

        init();
    }

    @Override
    protected Component createPanelContent() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSizeFull();

        chart = new DCharts();
        chart.addStyleName("table.jqplot-table-legend");

        // The intersection cast makes the lambda Serializable; each window resize triggers a full
        // redraw.
        Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable) e -> redrawAdaptive());

        // HTML-mode label used as the legend in place of the chart's own, filled by
        // setMyLegendValue.
        myLegend = new Label();
        myLegend.setContentMode(ContentMode.HTML);

        layout.addComponents(chart, myLegend);

        chart.setHeight("100%");
        return layout;
    }

    private void redrawAdaptive() {
        chart.setComponentError(null);
        // The chart is drawn only when the map is non-null and non-empty and its first inner map
        // is non-empty; any further entries are ignored.
        if ((data != null) && (!data.isEmpty()) && (!checkFirstElemEmpty())) {
            redraw();
        } else {
            redrawNoData();
        }
    }

    /**
     * Hides both the chart and the legend; isChartVisible reports the legend's state.
     */
    private void redrawNoData() {
        chart.hide();
        myLegend.setVisible(false);
    }

    private void redraw() {
        try {
            DataSeries dataSeries = (DataSeries) new DataSeries().newSeries();

            // The first entry in iteration order; a key that does not parse as a long throws, and
            // the catch below logs it.
            Map.Entry<String, Map<String, Double>> first = data.entrySet().iterator().next();
            long amount = Long.parseLong(first.getKey());
            legendData = new PieLegendData();
            legendData.setTotal(amount);
            Map<String, Double> plot = first.getValue();
            if ((plot != null) && (!plot.isEmpty())) {

                // A mutable holder so the lambda can add to it, since captured locals must be
                // effectively final.
                AtomicDouble otherCount = new AtomicDouble();
                // Because the limit applies before merging, a mergeable key ranked ninth or lower
                // appears in neither a slice nor "other".
                plot.entrySet().stream()
                        .sorted((f1, f2) -> (-Double.compare(f1.getValue(), f2.getValue())))
                        // keep the top 8; "other_count", unknown and n/a among them are summed into "other"
                        .limit(8)
                        .forEach((f) -> {
                            // A fraction of the total from the key. For example, count 25 with
                            // total 200 gives 0.125, which the legend shows as 12.50%.
                            double percentValue = ((double) f.getValue() / (double) amount);
                            if (f.getKey().equals("other_count")
                                    || f.getKey().equals(UNKNOWN)
                                    || f.getKey().equals("n/a")) {
                                otherCount.addAndGet(f.getValue().doubleValue());
                            } else {
                                dataSeries.add(tooltipStringFormation(f.getKey()), f.getValue());
                                legendData.append(f.getKey(), f.getValue().longValue(), percentValue);
                            }
                        });
                // The "other" slice is added only when something was merged, and it comes last.
                // longValue drops any fraction of the summed counts.
                if (otherCount.get() != 0) {
                    String key = Msg.getMessage("view.statistic.hotspot.vendor.other");
                    long value = otherCount.longValue();
                    double percentValue = ((double) value / (double) amount);
                    dataSeries.add(key, value);
                    legendData.append(key, value, percentValue);

                }
            }

            // Tooltips stay visible and are kept inside the chart area.
            Highlighter highlighter = new Highlighter()
                    .setShow(true)
                    .setShowTooltip(true)
                    .setTooltipAlwaysVisible(true)
                    .setKeepTooltipInsideChart(true);

            Options options = new Options()
                    .setSeriesDefaults(seriesDefaults)
                    .addOption(cursor)
                    .setSeriesColors(PieChartColor.getStringArray())
                    .setHighlighter(highlighter);

            chart.setDataSeries(dataSeries)
                    .setOptions(options)
                    .setChartImageFormat(ChartImageFormat.PNG)
                    .show();
            // The legend is rebuilt after the chart so both reflect the same legendData.
            setMyLegendValue();
        } catch (Exception e) {
            Log.L.error(getClearName(), e);
        }
    }

    @Override
    public void rewrite() {
        redrawAdaptive();
    }

    @Override
    public void reload() {
    }

    @Override
    public Map<String, Map<String, Double>> getData() {
        return data;
    }

    //==========================================================================
    public void setData(Map<String, Map<String, Double>> d) {
        data = d;
    }

    /**
     * The label is "" for null, cut to 29 characters plus "..." when there is no renderer, and
     * otherwise encoded by the renderer. The result has the form count (percent) - escaped label;
     * for example, 25 and 0.125 give "25 (12.50%) - name".
     */
    private String legendValueStringFormation(String obj, long count, Double percent) {
        String string;
        if (obj == null) {
            string = "";
        } else if (rendered == null) {
            if (obj.length() <= MAX_VEN_NAME) {
                string = obj;
            } else {
                string = obj.substring(0, MAX_VEN_NAME - 3) + DOTS;
            }
        } else {
            string = rendered.encodeToString(obj);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(count).append(" (");
        sb.append(PERCENT_FORMAT_STRING.formatted(percent * 100))
                .append(") - ").append(HtmlEscapers.htmlEscaper().escape(string));
        return sb.toString();
    }

    /**
     * Reads the first inner map by position, so data must be non-empty; redrawAdaptive checks that
     * before calling.
     */
    private Boolean checkFirstElemEmpty() {
        Collection<Map<String, Double>> collection = data.values();
        Map<String, Double> map = Iterables.get(collection, 0);
        return map.isEmpty();
    }

    //==========================================================================
    @Override
    public boolean isChartVisible() {
        // Follows the legend label, which is set visible by setMyLegendValue and hidden by
        // redrawNoData.
        return myLegend.isVisible();
    }

    @Override
    public DCharts getChart() {
        return chart;
    }

    /**
     * Emits a three-column table (60/20/20) with one row per legend piece, then a total row whose
     * third cell is empty. It reads legendData, so it depends on an earlier successful redraw.
     */
    @Override
    public String toPdfText() {
        StringBuilder sb = new StringBuilder();
        sb.append(PdfGenerationTools.initTable(60, 20, 20));

        for (PieLegendData.Piece piece : legendData.getPieces()) {
            sb.append(PdfGenerationTools.initTableRow());
            // Unlike the on-screen legend, the PDF label is neither truncated nor HTML-escaped
            // here.
            sb.append(PdfGenerationTools.getCell(rendered != null ? rendered.encodeToString(piece.getLabel()) : piece.getLabel()));
            sb.append(PdfGenerationTools.getCell(piece.getCount()));
            sb.append(PdfGenerationTools.getCell(PERCENT_FORMAT_STRING.formatted(piece.getPercentage() * 100)));
            sb.append(PdfGenerationTools.closeTableRow());
        }
        sb.append(PdfGenerationTools.initTableRow());
        sb.append(PdfGenerationTools.getCell(SystemLangLabel.Total.getName()));
        sb.append(PdfGenerationTools.getCell(legendData.getTotal()));
        sb.append(PdfGenerationTools.getCell());
        sb.append(PdfGenerationTools.closeTableRow());

        sb.append(PdfGenerationTools.closeTable());
        return sb.toString();
    }

    /**
     * There are at most eight pieces: the top eight counts, with merged keys folded into one
     * "other". So i stays within the palette's eight colours, matching each slice.
     */
    private void setMyLegendValue() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (PieLegendData.Piece p : legendData.getPieces()) {
            sb.append("<div style='padding:2px;margin:2px;'>");
            sb.append("<div class='our-new-legend' style='background-color: ");
            // fixed fill color; the border takes the series color
            sb.append(" #00bfff ");
            sb.append("; border-color: ");
            sb.append(PieChartColor.getStringArray()[i]);
            sb.append("; '></div>");
            sb.append(legendValueStringFormation(p.getLabel(), p.getCount(), p.getPercentage()));
            sb.append("</div>");
            i++;
        }
        myLegend.setValue(sb.toString());
        myLegend.setVisible(true);
    }

    /**
     * The same label rule as the legend uses, but without counts, percentages or HTML escaping.
     */
    private String tooltipStringFormation(String obj) {
        String string;
        if (obj == null) {
            string = "";
        } else if (rendered == null) {
            if (obj.length() <= MAX_VEN_NAME) {
                string = obj;
            } else {
                string = obj.substring(0, MAX_VEN_NAME - 3) + DOTS;
            }
        } else {
            string = rendered.encodeToString(obj);
        }
        return string;
    }
}
