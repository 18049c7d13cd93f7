/*
 * Fetches the last 26 hours of per-name traffic statistics, in two-hour steps, from one of two
 * statistic services, and draws them as a line chart scaled to a 1024-based unit suffix. reload
 * fills the shared data map and rewrite turns that map into chart options and data series. Both
 * methods are synchronized on the panel, so a redraw never reads the map while a reload is filling
 * it. reloadPanel runs reload and then rewrite inside the UI lock when the bus delivers a reload
 * event. rewrite uses the chart, legend and cursor that createPanelContent creates, so it needs
 * that call first.
 */
package org.cyberix.wifi.customer.samples.dashboard.panels;

import com.vaadin.ui.Component;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.options.Axes;
import org.dussan.vaadin.dcharts.options.Cursor;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Legend;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.eventbus.events.ReloadTrafficChartPanelEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.RadiusStatisticAction;
import org.cyberix.wifi.customer.samples.statistic.TimeStep;

/**
 * Registers the panel with the MBassador bus so that reloadPanel receives reload events.
 */
@Listener
public class DashboardTrafficChartPanel extends DashboardSSIDDataPanel {

    /**
     * Outer TreeMap keys are series names, so series are drawn in name order. Inner TreeMap keys
     * are epoch milliseconds, so each series' points are in time order.
     */
    private final Map<String, Map<Long, Double>> data = new TreeMap<>();
    private Legend legend;
    private Cursor cursor;

    /**
     * A value must exceed 1.1 times a power of 1024 before the next suffix is used: 1100 stays
     * unscaled (1100 / 1.1 = 1000 < 1024), while 1127 becomes K (1127 / 1.1 ≈ 1024.5).
     */
    private static final double MAGNITUDE_SWITCH_THRESHOLD = 1.1;

    /**
     * Natural log of 1024; dividing another natural log by it gives a base-1024 logarithm.
     */
    private static final double KI_LOG = Math.log(1024);
    /**
     * Indexed by magnitude, so the largest index, 4, is the cap.
     */
    private static final String[] SUFFIXES = {"", " K", " M", " G", " T"};

    private DCharts chart;

    /**
     * Sixty seconds, with the first delay equal to the period.
     */
    public static final long CHART_UPDATE_PERIOD = 60;
    public static final long CHART_UPDATE_DELAY = CHART_UPDATE_PERIOD;
    public static final TimeUnit CHART_UPDATE_TIME_UNIT = TimeUnit.SECONDS;

    public DashboardTrafficChartPanel(final String ssid, final String domain) {
        // Passes the localized caption and null as the last argument to the parent panel.
        super(ssid, domain, Msg.getMessage("view.stats.dashboard.panel.trafficchart.caption"), null);
    }

    /**
     * The tick comes on the bus's own thread: the reload runs in the panel's UI, where the
     * session's user is known. A panel no longer on screen is skipped.
     */
    @Handler
    public void reloadPanel(final ReloadTrafficChartPanelEvent reloadTrafficChartPanelEvent) {
        // getUI() is null once the panel is detached, and then nothing runs. access() takes the
        // session lock before touching components.
        Optional.ofNullable(getUI()).ifPresent(ui -> ui.access(() -> {
            final UserInfo userInfo = CurrentUser.get();
            // Without a logged-in user in this session, neither fetch nor redraw happens.
            if (!userInfo.isEmpty()) {
                reload();
                rewrite();
            }
        }));
    }

    @Override
    protected Component createPanelContent() {
        chart = new DCharts().setMarginLeft(5).setMarginRight(10);
        legend = new Legend().setShowLabels(true).setShow(true);
        cursor = new Cursor().setShow(true);

        // Only the chart becomes the panel's content; legend and cursor are kept for rewrite to
        // attach.
        return chart;
    }

    @Override
    public synchronized void rewrite() {
        if (data != null) {

            final Series series = new Series();
            final DataSeries dataSeries = new DataSeries();

            // find max value for magnitude scaling
            long maxValue = 1;
            for (final Map<Long, Double> plot : data.values()) {
                for (final double value : plot.values()) {
                    if (value > maxValue) {
                        maxValue = (long) value;
                    }
                }
            }

            // Base-1024 logarithm of maxValue / 1.1, truncated. For example, 5,000,000 / 1.1 ≈
            // 4,545,454, whose log base 1024 is about 2.21, giving 2 (" M"). For maxValue 1 the
            // result is a small negative that truncates to 0.
            final int rawMagnitude = (int) (Math.log(maxValue / MAGNITUDE_SWITCH_THRESHOLD) / KI_LOG);
            // Clamped to 0..4, so anything beyond T still uses " T".
            final int magnitude = Math.max(0, Math.min(SUFFIXES.length - 1, rawMagnitude));
            final String suffix = SUFFIXES[magnitude];
            final double divider = Math.pow(1024, magnitude);

            // Each name adds one labelled series and one data series, in the same order, so labels
            // line up with their data.
            for (final Map.Entry<String, Map<Long, Double>> entry : data.entrySet()) {
                final String label = entry.getKey();
                final Map<Long, Double> plot = entry.getValue();
                series.addSeries(new XYseries().setLabel(label));
                dataSeries.newSeries();

                for (final Map.Entry<Long, Double> point : plot.entrySet()) {
                    // X values are sent as formatted date strings, which the DATE axis renderer
                    // parses.
                    final String date = Convert.getDateAsStr(new Date(point.getKey()), "yyyy-MM-dd HH:mm:ss");
                    // Every point is divided by the same divider, so all series share one unit.
                    dataSeries.add(date, point.getValue() / divider);
                }

            }

            // With no points at all, a single zero point at the current time is drawn so the chart
            // still renders.
            if (dataSeries.isEmpty()) {
                dataSeries.add(Convert.getDateAsStr(new Date(), "yyyy-MM-dd HH:mm:ss"), 0);
            }

            // One decimal only when scaled and the top value is under 10 units. For example,
            // 5,000,000 / 1,048,576 ≈ 4.77 gives "%.1f M"; unscaled data always gives "%d".
            final String valueFormat = magnitude > 0 && maxValue / divider < 10 ? "%.1f" : "%d";
            // The X axis shows hours and minutes over 8 ticks. The Y axis starts at 0 and appends
            // the unit suffix to each tick.
            final Axes axes = new Axes()
                .addAxis(new XYaxis().setRenderer(AxisRenderers.DATE)
                    .setTickOptions(new AxisTickRenderer().setFormatString("%H:%M"))
                    .setNumberTicks(8))
                .addAxis(new XYaxis(XYaxes.Y).setMin(0)
                    .setTickOptions(new AxisTickRenderer().setFormatString(valueFormat + suffix)));

            // Hovering a point shows its Y value in a tooltip above it.
            final Highlighter highlighter = new Highlighter()
                .setShow(true)
                .setSizeAdjust(10)
                .setTooltipLocation(TooltipLocations.NORTH)
                .setTooltipAxes(TooltipAxes.Y);

            final Options options = new Options()
                .addOption(axes)
                .addOption(highlighter)
                .addOption(cursor)
                .setSeries(series)
                .setLegend(legend);
            // Hiding, setting options and data, then showing again makes the chart redraw with the
            // new content.
            chart.hide();
            chart.setOptions(options)
                .setDataSeries(dataSeries)
                .show();
        }
    }


    @Override
    public synchronized void reload() {

        final StatisticResponse resp;
        try {

            Log.L.debug(() -> "Reloading Traffic Chart");

            // The window ends now and starts 26 hours earlier: one day, then two more hours.
            final Calendar calendar = Calendar.getInstance();
            final Date stopDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            calendar.add(Calendar.HOUR_OF_DAY, -2);
            final Date startDate = calendar.getTime();

            // The configured source picks which service and response type is read; both fill data
            // the same way.
            if (!DataStatisticParameters.isNbiSource()) {

                resp = BonnieDataStatisticService.getInstance()
                    .getRadiusStatistic(RadiusStatisticAction.TRAFFIC_RADIUS_STAT_DASHBOARD_STRICT.name(),
                        startDate, stopDate, TimeStep.hour2,
                        null, getSsidObject(), null);

                // data is cleared only when a response arrives, so a null response leaves the
                // previous series drawn.
                if (resp != null) {
                    data.clear();
                    for (final StatisticItemArray i : resp.getArrayList()) {
                        // Times from this service are seconds and are turned into milliseconds;
                        // the NBI path below stores its times as given.
                        final Long time = TimeUnit.SECONDS.toMillis(i.getTime());
                        for (final ItemGraphSingle j : i.getItemList()) {
                            final String name = j.getName();
                            final double value = j.getValue();
                            // Creates a time-ordered series the first time a name appears. A
                            // repeated time for a name overwrites the earlier value.
                            final Map<Long, Double> seria = data.computeIfAbsent(name, k -> new TreeMap<>());

                            seria.put(time, value);
                        }
                    }

                }
            } else {
                final NbiCodeRadiusTimeStatisticResponce resp2 = NbiDataStatisticService.getInstance()
                    .getRadiusStatistic(RadiusStatisticAction.TRAFFIC_RADIUS_STAT_DASHBOARD_STRICT.name(),
                        startDate, stopDate, TimeStep.hour2,
                        null, getSsidObject(), null);

                if (resp2 != null) {
                    data.clear();

                    for (final NbiRadiusStatisticItemArray i : resp2.getResponse().getItem()) {
                        final Long time = i.getTime();
                        for (final NbiRadiusItemGraphSingle j : i.getItem().getItem()) {
                            final String name = j.getName();
                            final double value = j.getValue();
                            final Map<Long, Double> seria = data.computeIfAbsent(name, k -> new TreeMap<>());

                            seria.put(time, value);
                        }
                    }
                }

            }
        } catch (final CyberixException exception) {
            Log.L.error("Unable to get chart data", exception);
        }

    }

}
