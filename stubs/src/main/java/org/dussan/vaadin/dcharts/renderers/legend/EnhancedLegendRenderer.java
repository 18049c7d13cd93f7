// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: options of
// the legend whose entries toggle their series.
package org.dussan.vaadin.dcharts.renderers.legend;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.metadata.SeriesToggles;

/**
 * Only stores the toggle options, whereas DCharts passes them to jqPlot.
 */
public class EnhancedLegendRenderer implements Serializable {

    private SeriesToggles seriesToggle;
    private boolean seriesToggleReplot;

    public EnhancedLegendRenderer setSeriesToggle(SeriesToggles seriesToggle) {
        this.seriesToggle = seriesToggle;
        return this;
    }

    public EnhancedLegendRenderer setSeriesToggleReplot(boolean seriesToggleReplot) {
        this.seriesToggleReplot = seriesToggleReplot;
        return this;
    }
}
