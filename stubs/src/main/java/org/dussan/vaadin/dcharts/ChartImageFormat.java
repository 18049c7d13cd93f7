// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: image
// format of DCharts.getChartImage, named as ImageIO knows it.
package org.dussan.vaadin.dcharts;

public enum ChartImageFormat {
    PNG("png");

    private final String format;

    ChartImageFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
