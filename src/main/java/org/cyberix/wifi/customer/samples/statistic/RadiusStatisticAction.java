/*
 * Lists the kinds of radius statistic the UI can request. Each kind carries four display flags set
 * where it is declared: whether it is fetched and plotted as a graph, and whether its values are
 * shown as bytes, as seconds and with a legend. Its caption is looked up from a message key built
 * from the constant's name.
 */
package org.cyberix.wifi.customer.samples.statistic;

import org.cyberix.ui.lang.Msg;

public enum RadiusStatisticAction {

    /**
     * Arguments are in the order graph, showBytes, showSeconds, showLegend. For example,
     * SESSTIME_RADIUS_STAT is graphed and shown in seconds without a legend, while
     * COMMON_RADIUS_STATISTIC has every flag off and is never fetched by the graph reload loop.
     */
    TRAFFIC_RADIUS_STAT(true, true, false, true),
    TRAFFIC_RADIUS_STAT_DASHBOARD_STRICT(false, true, false, true),
    USER_RADIUS_PRESENT(true, false, false, false),
    USER_RADIUS_STAT(true, false, false, false),
    CLIENT_RADIUS_PRESENT(true, false, false, false),
    COMMON_RADIUS_STATISTIC(false, false, false, false),
    SESSTIME_RADIUS_STAT(true, false, true, false);

    private boolean graph;
    private boolean showBytes;
    private boolean showSeconds;
    private boolean showLegend;

    private RadiusStatisticAction(boolean graph, boolean showBytes, boolean showSeconds, boolean showLegend) {
        this.graph = graph;
        this.showBytes = showBytes;
        this.showSeconds = showSeconds;
        this.showLegend = showLegend;
    }

    public boolean isGraph() {
        return graph;
    }

    /**
     * The key is the fixed prefix plus the constant name, for example
     * radius.stats.type.USER_RADIUS_STAT, so renaming a constant needs a matching message entry.
     */
    public String getCaption() {
        return Msg.getMessage("radius.stats.type." + name());
    }

    public boolean isShowBytes() {
        return showBytes;
    }

    public boolean isShowSeconds() {
        return showSeconds;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

}
