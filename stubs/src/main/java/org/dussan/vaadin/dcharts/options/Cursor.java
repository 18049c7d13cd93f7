// Stand-in for the DCharts add-on (jqPlot charts for Vaadin), not served by any registry: the
// cursor option of a chart.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

public class Cursor implements Serializable {

    /**
     * Never read; nothing here draws a cursor.
     */
    private boolean show;

    public Cursor setShow(boolean show) {
        this.show = show;
        return this;
    }
}
