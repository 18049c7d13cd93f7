// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: all the
// options of a chart.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

public class Options implements Serializable {

    private SeriesDefaults seriesDefaults;
    private Series series;
    private Axes axes;
    private Legend legend;
    private Highlighter highlighter;
    private Cursor cursor;
    private Grid grid;
    private String[] seriesColors;
    /**
     * Never read: bars stand side by side and lines stay unstacked, while jqPlot stacks the series
     * when this is on.
     */
    private boolean stackSeries;
    /**
     * animate and textColor are never read: nothing animates, and image text is always black.
     */
    private boolean animate;
    private String textColor;

    /** Takes an Axes, Highlighter or Cursor. */
    public Options addOption(Object option) {
        if (option instanceof Axes axesOption) {
            axes = axesOption;
        } else if (option instanceof Highlighter highlighterOption) {
            highlighter = highlighterOption;
        } else if (option instanceof Cursor cursorOption) {
            cursor = cursorOption;
        } else {
            throw new IllegalArgumentException("Unknown option " + option);
        }
        return this;
    }

    public Options setSeriesDefaults(SeriesDefaults seriesDefaults) {
        this.seriesDefaults = seriesDefaults;
        return this;
    }

    public SeriesDefaults getSeriesDefaults() {
        return seriesDefaults;
    }

    public Options setSeries(Series series) {
        this.series = series;
        return this;
    }

    public Series getSeries() {
        return series;
    }

    public Options setAxes(Axes axes) {
        this.axes = axes;
        return this;
    }

    public Axes getAxes() {
        return axes;
    }

    public Options setLegend(Legend legend) {
        this.legend = legend;
        return this;
    }

    public Legend getLegend() {
        return legend;
    }

    public Options setHighlighter(Highlighter highlighter) {
        this.highlighter = highlighter;
        return this;
    }

    public Options setGrid(Grid grid) {
        this.grid = grid;
        return this;
    }

    public Options setSeriesColors(String... seriesColors) {
        this.seriesColors = seriesColors;
        return this;
    }

    public String[] getSeriesColors() {
        return seriesColors;
    }

    public Options setStackSeries(boolean stackSeries) {
        this.stackSeries = stackSeries;
        return this;
    }

    public Options setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public Options setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }
}
