// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the chart
// component. Nothing is drawn in the browser: it keeps the data and options it is given, shows the
// series as a small HTML table, and draws a simple image of them on the server for getChartImage.
package org.dussan.vaadin.dcharts;

import com.google.common.html.HtmlEscapers;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.stream.Collectors;

import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.renderers.series.BarRenderer;
import org.dussan.vaadin.dcharts.renderers.series.PieRenderer;

public class DCharts extends CustomComponent {

    private static final String[] DEFAULT_COLORS = {"#4bb2c5", "#eaa228", "#c5b47f", "#579575", "#839557",
            "#958c12", "#953579", "#4b5de4", "#d8b83f", "#ff5800", "#0085cc"};
    private static final int MAX_CELLS = 100;
    private static final int WIDTH = 800;
    private static final int HEIGHT = 440;
    /** An axis places [x, y] points by x: numbers by value, other x values (dates as yyyy-MM-dd HH:mm:ss) as text. */
    private static final Comparator<Object> BY_X = Comparator
            .comparingDouble((Object value) -> value instanceof Object[] point ? number(point[0]) : 0)
            .thenComparing(value -> value instanceof Object[] point ? String.valueOf(point[0]) : "");

    private final Label table = new Label("", ContentMode.HTML);
    private int marginLeft;
    private int marginRight;
    private DataSeries dataSeries;
    private Options options = new Options();
    private ChartImageFormat chartImageFormat = ChartImageFormat.PNG;
    private boolean shown;

    public DCharts() {
        table.setSizeUndefined();
        setCompositionRoot(table);
    }

    public DCharts setMarginLeft(int marginLeft) {
        // Only pads the table's div here (left, like setMarginRight on the right); the drawn image
        // ignores both margins, unlike the add-on's chart margins.
        this.marginLeft = marginLeft;
        return this;
    }

    public DCharts setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    /** Images are drawn on the server, so getChartImage works whether this is set or not. */
    public DCharts setEnableChartImageChangeEvent(boolean enable) {
        // The argument is ignored, and no chart image change event is ever fired; in the add-on
        // this flag turns such events on.
        return this;
    }

    public DCharts setDataSeries(DataSeries dataSeries) {
        this.dataSeries = dataSeries;
        return this;
    }

    public DCharts setOptions(Options options) {
        this.options = options;
        return this;
    }

    public DCharts setChartImageFormat(ChartImageFormat chartImageFormat) {
        this.chartImageFormat = chartImageFormat;
        return this;
    }

    public ChartImageFormat getChartImageFormat() {
        return chartImageFormat;
    }

    /** Draws the data and options last given. */
    public DCharts show() {
        shown = true;
        // The browser gets only an HTML table of the values, at most 100 cells per series, never a
        // jqPlot chart.
        table.setValue(dataSeries == null ? "" : toHtml());
        return this;
    }

    public DCharts hide() {
        shown = false;
        table.setValue("");
        return this;
    }

    /** An image of the shown chart, or null when it is hidden or has no values. */
    public BufferedImage getChartImage() {
        if (!shown || dataSeries == null || dataSeries.isEmpty()) {
            return null;
        }
        // A fixed 800 by 440 canvas drawn with Java2D, whatever the component's size, rather than
        // the chart jqPlot drew in the browser.
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        if (isPie()) {
            drawPie(g);
        } else {
            drawXY(g);
        }
        g.dispose();
        return image;
    }

    private String toHtml() {
        StringBuilder sb = new StringBuilder("<div style='padding:0 %dpx 0 %dpx'><table class='dcharts-table'>"
                .formatted(marginRight, marginLeft));
        if (isPie()) {
            List<Object[]> slices = slices();
            for (int i = 0; i < slices.size(); i++) {
                sb.append("<tr>").append(headerCell(color(i), slices.get(i)[0]))
                        .append("<td>").append(escape(format(slices.get(i)[1]))).append("</td></tr>");
            }
        } else {
            XYaxis xAxis = axis(XYaxes.X);
            if (xAxis != null && xAxis.getTicks() != null) {
                sb.append("<tr><th></th>");
                xAxis.getTicks().getTicks().stream().limit(MAX_CELLS)
                        .forEach(tick -> sb.append("<th>").append(escape(tick)).append("</th>"));
                sb.append("</tr>");
            }
            List<List<Object>> data = xySeries();
            for (int i = 0; i < data.size(); i++) {
                sb.append("<tr>").append(headerCell(color(i), seriesLabel(i)));
                data.get(i).stream().limit(MAX_CELLS)
                        .forEach(value -> sb.append("<td>").append(escape(format(value))).append("</td>"));
                sb.append(data.get(i).size() > MAX_CELLS ? "<td>…</td></tr>" : "</tr>");
            }
        }
        return sb.append("</table></div>").toString();
    }

    private static String headerCell(Color color, Object label) {
        return "<th style='text-align:left'><span style='color:#%06x'>&#9632;</span> %s</th>"
                .formatted(color.getRGB() & 0xffffff, escape(label));
    }

    private static String escape(Object text) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(text));
    }

    private void drawPie(Graphics2D g) {
        List<Object[]> slices = slices();
        double total = slices.stream().mapToDouble(slice -> number(slice[1])).sum();
        int size = HEIGHT - 40;
        Object rendererOptions = options.getSeriesDefaults().getRendererOptions();
        // jqPlot angles run clockwise, Java2D ones counter-clockwise.
        double angle = rendererOptions instanceof PieRenderer pie ? -pie.getStartAngle() : 0;
        for (int i = 0; i < slices.size(); i++) {
            double extent = total == 0 ? 0 : -360 * number(slices.get(i)[1]) / total;
            g.setColor(color(i));
            g.fill(new Arc2D.Double(20, 20, size, size, angle, extent, Arc2D.PIE));
            angle += extent;
            int y = 30 + i * 20;
            g.fillRect(size + 50, y - 10, 12, 12);
            g.setColor(Color.BLACK);
            g.drawString(slices.get(i)[0] + " (" + format(slices.get(i)[1]) + ")", size + 70, y);
        }
    }

    private void drawXY(Graphics2D g) {
        FontMetrics metrics = g.getFontMetrics();
        List<List<Object>> data = xySeries();
        int left = 80;
        int top = 30;
        int width = WIDTH - left - 20;
        int height = HEIGHT - top - 110;
        int count = data.stream().mapToInt(List::size).max().orElse(1);
        double min = 0;
        double max = 0;
        for (List<Object> values : data) {
            for (Object value : values) {
                min = Math.min(min, y(value));
                max = Math.max(max, y(value));
            }
        }
        XYaxis yAxis = axis(XYaxes.Y);
        if (yAxis != null && yAxis.getMin() != null) {
            min = yAxis.getMin();
        }
        if (yAxis != null && yAxis.getMax() != null) {
            max = yAxis.getMax();
        }
        if (max <= min) {
            max = min + 1;
        }
        // Always five gridlines spread evenly from min to max; the axis' numberTicks and
        // tickInterval are never read, while jqPlot places ticks by them.
        for (int i = 0; i <= 4; i++) {
            int y = top + height - height * i / 4;
            String label = format(min + (max - min) * i / 4);
            g.setColor(Color.LIGHT_GRAY);
            g.drawLine(left, y, left + width, y);
            g.setColor(Color.BLACK);
            g.drawString(label, left - 5 - metrics.stringWidth(label), y + 4);
        }
        double slot = (double) width / count;
        List<Object> labels = xLabels();
        int step = Math.max(1, (count + 19) / 20);
        for (int i = 0; i < Math.min(count, labels.size()); i += step) {
            String label = String.valueOf(labels.get(i));
            AffineTransform saved = g.getTransform();
            g.translate(left + slot * (i + 0.5), top + height + 8);
            g.rotate(-Math.PI / 4);
            g.drawString(label, -metrics.stringWidth(label), metrics.getAscent());
            g.setTransform(saved);
        }
        if (options.getLegend() != null && options.getLegend().getShow()) {
            int x = left;
            for (int s = 0; s < data.size(); s++) {
                g.setColor(color(s));
                g.fillRect(x, 8, 12, 12);
                g.setColor(Color.BLACK);
                g.drawString(String.valueOf(seriesLabel(s)), x + 16, 19);
                x += 26 + metrics.stringWidth(String.valueOf(seriesLabel(s)));
            }
        }
        g.drawLine(left, top, left, top + height);
        g.drawLine(left, top + height, left + width, top + height);
        g.setClip(left, top, width + 1, height + 1);
        int base = top + (int) (height * (max - Math.max(min, Math.min(0, max))) / (max - min));
        double barWidth = slot * 0.8 / data.size();
        for (int s = 0; s < data.size(); s++) {
            g.setColor(color(s));
            List<Object> values = data.get(s);
            int previousX = -1;
            int previousY = 0;
            for (int i = 0; i < values.size(); i++) {
                int y = top + (int) (height * (max - y(values.get(i))) / (max - min));
                if (isBar()) {
                    int x = (int) (left + slot * (i + 0.1) + barWidth * s);
                    g.fillRect(x, Math.min(y, base), Math.max(1, (int) barWidth), Math.abs(base - y));
                } else {
                    // Points sit at equal steps by their index, not spaced by their x values as a
                    // jqPlot date or linear axis would place them.
                    int x = (int) (left + slot * (i + 0.5));
                    if (previousX >= 0) {
                        g.drawLine(previousX, previousY, x, y);
                    }
                    previousX = x;
                    previousY = y;
                }
            }
        }
    }

    private boolean isPie() {
        return options.getSeriesDefaults() != null && options.getSeriesDefaults().getRenderer() == SeriesRenderers.PIE;
    }

    private boolean isBar() {
        return options.getSeriesDefaults() != null && (options.getSeriesDefaults().getRenderer() == SeriesRenderers.BAR
                || options.getSeriesDefaults().getRendererOptions() instanceof BarRenderer);
    }

    private XYaxis axis(XYaxes direction) {
        return options.getAxes() == null ? null : options.getAxes().getAxis(direction);
    }

    /** The x axis ticks, or else the x values of the longest series' [x, y] points. */
    private List<Object> xLabels() {
        XYaxis xAxis = axis(XYaxes.X);
        if (xAxis != null && xAxis.getTicks() != null) {
            return xAxis.getTicks().getTicks();
        }
        List<Object> longest = xySeries().stream().max((a, b) -> a.size() - b.size()).orElse(List.of());
        return longest.stream().map(value -> value instanceof Object[] point ? point[0] : "").collect(Collectors.toList());
    }

    /** Each series of an x/y chart, its points in the order of their x values. */
    private List<List<Object>> xySeries() {
        return dataSeries.getSeries().stream().map(values -> values.stream().sorted(BY_X).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /** Pie slices as [label, value], from the points of every series. */
    private List<Object[]> slices() {
        List<Object[]> slices = new ArrayList<>();
        for (List<Object> values : dataSeries.getSeries()) {
            for (Object value : values) {
                slices.add(value instanceof Object[] point && point.length > 1 ? point : new Object[]{"", value});
            }
        }
        return slices;
    }

    private Object seriesLabel(int index) {
        List<XYseries> series = options.getSeries() == null ? List.of() : options.getSeries().getSeries();
        return index < series.size() && series.get(index).getLabel() != null ? series.get(index).getLabel() : "";
    }

    private Color color(int index) {
        List<XYseries> series = options.getSeries() == null ? List.of() : options.getSeries().getSeries();
        String code = index < series.size() ? series.get(index).getColor() : null;
        String[] colors = options.getSeriesColors();
        if (code == null && colors != null && colors.length > 0) {
            code = colors[index % colors.length];
        }
        try {
            return Color.decode(code != null ? code : DEFAULT_COLORS[index % DEFAULT_COLORS.length]);
        } catch (NumberFormatException e) {
            return Color.GRAY;
        }
    }

    private static double y(Object value) {
        return number(value instanceof Object[] point ? point[point.length - 1] : value);
    }

    private static double number(Object value) {
        return value instanceof Number number ? number.doubleValue() : 0;
    }

    /** Numbers take the y axis format (printf-like, "%'d" groups thousands); a point is "x: y". */
    private String format(Object value) {
        if (value instanceof Object[] point) {
            return Arrays.stream(point).map(this::format).collect(Collectors.joining(": "));
        }
        XYaxis yAxis = isPie() ? null : axis(XYaxes.Y);
        if (!(value instanceof Number number) || yAxis == null || yAxis.getTickOptions() == null
                || yAxis.getTickOptions().getFormatString() == null) {
            return String.valueOf(value);
        }
        String pattern = yAxis.getTickOptions().getFormatString().replace("%'", "%,");
        try {
            return pattern.matches(".*%[^a-zA-Z%]*d.*")
                    ? pattern.formatted(Math.round(number.doubleValue()))
                    : pattern.formatted(number.doubleValue());
        } catch (IllegalFormatException e) {
            return String.valueOf(value);
        }
    }
}
