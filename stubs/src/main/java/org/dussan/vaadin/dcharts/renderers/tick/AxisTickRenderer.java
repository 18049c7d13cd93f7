// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: options of
// an axis' tick labels.
package org.dussan.vaadin.dcharts.renderers.tick;

import java.io.Serializable;

/**
 * Only stores the pattern, whereas DCharts passes it to jqPlot.
 */
public class AxisTickRenderer implements Serializable {

    private String formatString;

    /** A printf-like pattern; "%'d" groups thousands. */
    public AxisTickRenderer setFormatString(String formatString) {
        this.formatString = formatString;
        return this;
    }

    public String getFormatString() {
        return formatString;
    }
}
