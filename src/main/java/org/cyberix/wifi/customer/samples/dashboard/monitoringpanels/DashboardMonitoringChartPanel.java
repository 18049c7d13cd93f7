/*
 * Charts the up/down state of one monitored service from Prometheus range queries. reload first
 * runs a combined sum_over_time query across all services and takes the highest window sum in the
 * first returned series. It then queries the panel's own metric over the same range, stores each
 * point as 1 when it reaches that maximum and 0 otherwise, and pads zeros up to the end time.
 * rewrite turns the stored series into DCharts options and data, scaling values by powers of 1024
 * with a matching suffix. Both methods are synchronized on the panel and share the data map, which
 * reload clears after its range check.
 */
package org.cyberix.wifi.customer.samples.dashboard.monitoringpanels;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vaadin.ui.Component;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Legend;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.renderers.tick.AxisTickRenderer;
import org.dussan.vaadin.dcharts.renderers.tick.CanvasAxisTickRenderer;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.DashboardMonitoringPanelType;
import org.cyberix.wifi.customer.samples.dashboard.PrometheusDataFetcher;
import org.cyberix.wifi.customer.samples.statistic.DataMonitoringParameters;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanelMonitoring;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;

/**
 * Панель дашборда с графиком состояния сервиса, построенным по данным метрик.<br>
 */
@Listener
public class DashboardMonitoringChartPanel extends DashboardMonitoringDataPanel {
    /**
     * Scaling moves to the next 1024 unit only once the maximum is 10% past it: maxValue 1100
     * gives log(1000)/log(1024) < 1, so magnitude 0, while 1127 gives just over 1.
     */
    private final double                        magnitudeSwitchThreshold = 1.1;
    /**
     * Natural log of 1024, dividing by it turns a natural logarithm into a base-1024 one.
     */
    private final double                        kiLog                    = Math.log(1024);
    /**
     * Unit suffixes indexed by magnitude; rewrite clamps the index to 0..4.
     */
    private final String[]                      suffixes                 = new String[] {"", " K", " M", " G", " T"};
    /**
     * Maps a series label to points keyed by epoch seconds; both TreeMap levels keep labels and
     * timestamps sorted. Filled by reload and read by rewrite.
     */
    private final Map<String, Map<Long, Double>> data;
    private Legend                              legend;
    private DCharts                             chart;
    /**
     * Selects which service metric reload queries.
     */
    DashboardMonitoringPanelType                panelType;

    /**
     * @param panelType - Тип панели
     */
    public DashboardMonitoringChartPanel(DashboardMonitoringPanelType panelType) {
        // Null hint data makes the base constructor set the caption from the panel type's
        // description.
        super(panelType.getDescription(), null);
        this.panelType = panelType;
        data = new TreeMap<>();
    }

    @Override
    protected Component createPanelContent() {
        // rewrite calls chart and reuses legend, so createPanelContent has to run before rewrite.
        chart = new DCharts().setMarginLeft(5).setMarginRight(10);
        legend = new Legend().setShowLabels(true).setShow(true);
        return chart;
    }

    @Override
    public synchronized void rewrite() {
        if (data != null) {
            Series series = new Series();
            DataSeries dataSeries = new DataSeries();

            // Starting at 1 keeps the logarithm below defined when every value is 0 or no points
            // exist; larger values are truncated to long.
            long maxValue = 1;

            for (Map<Long, Double> plot : data.values()) {
                for (double value : plot.values()) {
                    if (value > maxValue) {
                        maxValue = (long) value;
                    }
                }
            }

            // Example: maxValue 2,000,000 gives log(2000000/1.1)/log(1024) ≈ 2.08, so magnitude 2,
            // suffix M and divider 1,048,576.
            int rawMagnitude = (int) (Math.log(maxValue / magnitudeSwitchThreshold) / kiLog);
            // Small maxima give a raw value that truncates to 0 or below; anything above the T
            // range still uses T.
            int magnitude = Math.max(0, Math.min(suffixes.length - 1, rawMagnitude));

            String suffix = suffixes[magnitude];
            double divider = Math.pow(1024, magnitude);

            for (Map.Entry<String, Map<Long, Double>> entry : data.entrySet()) {
                String label = entry.getKey();
                Map<Long, Double> plot = entry.getValue();

                // Each label adds one XYseries and starts a new DataSeries block, so labels and
                // point blocks line up in the TreeMap's key order.
                series.addSeries(new XYseries().setLabel(label));
                dataSeries.newSeries();
                for (Map.Entry<Long, Double> point : plot.entrySet()) {
                    // Epoch seconds are converted to milliseconds for Date and formatted as text
                    // for the date axis; values are divided and truncated to int, so 0/1 states at
                    // magnitude 0 stay 0 or 1.
                    String date = Convert.getDateAsStr(new Date(point.getKey() * 1000L), "yyyy-MM-dd HH:mm:ss");
                    dataSeries.add(new Object[] {date, (int) (point.getValue() / divider)});
                }
            }
            // With no points at all, one zero point at the current time is added so the chart has
            // something to plot.
            if (dataSeries.isEmpty()) {
                dataSeries.add(new Object[] {Convert.getDateAsStr(new Date(), "yyyy-MM-dd HH:mm:ss"), 0});
            }

            // One decimal is chosen only when values are scaled and the scaled maximum is below
            // 10, such as 5 M; otherwise whole numbers.
            String valueFormat = magnitude > 0 && maxValue / divider < 10 ? "%.1f" : "%d";

            // The Y axis is fixed to -1..2 in steps of 1, which frames the 0/1 state values; the
            // tick format carries the unit suffix.
            Axes axes = new Axes().addAxis(
                    new XYaxis().setRenderer(AxisRenderers.DATE).setTickOptions(new CanvasAxisTickRenderer().setAngle(-45)).setNumberTicks(8)).addAxis(new XYaxis(XYaxes.Y)
                    .setMin(-1)
                    .setMax(2)
                    .setTickOptions(new AxisTickRenderer().setFormatString(valueFormat + suffix))
                    .setTickInterval(1f));

            Highlighter highlighter = new Highlighter().setShow(true).setSizeAdjust(10).setTooltipLocation(TooltipLocations.NORTH).setTooltipAxes(TooltipAxes.BOTH);

            Options options = new Options().setAxes(axes).addOption(highlighter).setSeries(series).setLegend(legend);

            chart.setOptions(options).setDataSeries(dataSeries).show();
        }
    }

    @Override
    public synchronized void reload(StatsParamsPanelMonitoring statsParams) {
        try {
            Log.L.debug(() -> "Reloading Chart");

            String queryDateStep = "&start=%s&end=%s&step=%s";
            CyberixPair<Date, Date> pair = statsParams.getPeriod().updateAndGetDatesPair();
            // The three long predefined ranges are rejected with a notification before data is
            // cleared, so the previous points remain.
            switch (((DateRangeValue) statsParams.getPeriod().getValue()).getPredefinedValue()) {
                case last3Months:
                case last6Months:
                case thisYear:
                    GuiTools.showErrorNotification(Msg.getMessage("view.widgets.monitoring.error.wrongRange"));
                    return;
                default:
                    long startDate = pair.getParamOne().getTime() / 1000L;
                    long stopDate;
                    // An end date on a later day than today is replaced by the current time.
                    if (pair.getParamTwo().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isAfter(LocalDate.now())) {
                        stopDate = Instant.now().getEpochSecond();
                    } else {
                        stopDate = pair.getParamTwo().getTime() / 1000L;
                    }

                    // Current time in epoch seconds; taking the minimum keeps the query end from
                    // passing the server's clock.
                    long timeNow = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()).getTime() / 1000L;
                    // Если время на сервере раньше времени с мониторинга, то возьмем время сервера
                    stopDate = Math.min(timeNow, stopDate);

                    //Очищаем старые данные
                    data.clear();
                    String monitoringHost = DataMonitoringParameters.getMonitoringHost();
                    int monitoringPort = DataMonitoringParameters.getMonitoringPort();

                    // Base URL of the per-service query; the metric selector and range parameters
                    // are appended further down.
                    StringBuilder sb = new StringBuilder("http://%s:%s/api/v1/query_range?query=sum_over_time(".formatted(monitoringHost, monitoringPort));

                    //Проверяем выбранный диапазон и подставляем нужный шаг
                    String start;
                    String stepStr;
                    // Step grows with the span: up to one week 60 s, two weeks 120 s, three weeks
                    // 180 s, up to 31 days 300 s. A 10-day span gives 120.
                    long differenceInSeconds = stopDate - startDate;
                    long week = 24 * 60 * 60 * 7L;
                    if ((differenceInSeconds) <= week) {
                        start = String.valueOf(startDate);
                        stepStr = "60";
                    } else if (differenceInSeconds <= week * 2) {
                        start = String.valueOf(startDate);
                        stepStr = "120";
                    } else if (differenceInSeconds <= week * 3) {
                        start = String.valueOf(startDate);
                        stepStr = "180";
                    } else if (differenceInSeconds <= ((long) 60 * 60 * 24 * 31)) {
                        start = String.valueOf(startDate);
                        stepStr = "300";
                    } else {
                        // Spans over 31 days are cut to the last 30 days before the end, still at
                        // 300 s.
                        start = String.valueOf(stopDate - ((long) 60 * 60 * 24 * 30));
                        stepStr = "300";
                    }

                    //Получаем первоначальные данные всех сервисов, чтобы создать нужное количество точек
                    String queryRequest = ("http://%s:%s/api/v1/query_range?query=sum_over_time(" +
                            "up{job=\"EMS\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"Portal\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"Portal%%20Constructor\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"WiFi-Cab\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"NBI\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"NGW\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"jobs\"}[%ss])%%20or" +
                            "%%20sum_over_time(up{job=\"PCRF\"}[%ss])%%20or" +
                            "%%20sum_over_time(freeradius_up{job=\"RADIUS\"}[%ss])&start=%s&end=%s&step=%s")
                            .formatted(monitoringHost, monitoringPort, stepStr, stepStr, stepStr, stepStr, stepStr,
                                    stepStr, stepStr, stepStr, stepStr, start, stopDate, stepStr);

                    // The combined query above sums each service's samples over one step window,
                    // joined with or; the doubled percent signs leave literal %20 after
                    // formatting.
                    PrometheusDataFetcher dataFetcher = new PrometheusDataFetcher();
                    List<String> rawData;
                    try {
                        // A fetch failure is logged and rethrown, then caught by the outer
                        // handler, ending reload with data already cleared.
                        rawData = dataFetcher.fetchData(queryRequest);
                    } catch (CyberixException e) {
                        Log.L.error("can't find prometheus to fetch data");
                        throw new CyberixException(e, "can't find prometheus to fetch data");
                    }
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Only the first response string and its first result series are read; path
                    // yields missing nodes, so an empty result skips the loop and leaves maxTick
                    // at 0.
                    JsonNode rootNode = objectMapper.readTree(rawData.get(0));
                    JsonNode resultNode = rootNode.path("data").path("result");
                    JsonNode valuesNode = resultNode.path(0).path("values");
                    double maxTick = 0;
                    for (JsonNode valueNode : valuesNode) {
                        valueNode.get(0).asLong();// timestamp
                        // maxTick becomes the window sum a service must reach for its point to
                        // count as 1.
                        double value = valueNode.get(1).asLong();
                        if (value > maxTick) {
                            maxTick = value;
                        }
                    }

                    // Maps the panel type to the same selector it has in the combined query; none
                    // yields the literal text null.
                    String jobName = switch (panelType) {
                        case emsState -> "up{job=\"EMS\"}";
                        case pcrfState -> "up{job=\"PCRF\"}";
                        case portalConstructorState -> "up{job=\"Portal%20Constructor\"}";
                        case ngwState -> "up{job=\"NGW\"}";
                        case radiusState -> "freeradius_up{job=\"RADIUS\"}";
                        case lkState -> "up{job=\"WiFi-Cab\"}";
                        case portalState -> "up{job=\"Portal\"}";
                        case nbiState -> "up{job=\"NBI\"}";
                        case jobsState -> "up{job=\"jobs\"}";
                        case none -> "null";
                    };
                    // The window length equals the step, so each point sums exactly one step's
                    // samples.
                    sb.append(jobName).append("[%ss])".formatted(stepStr));

                    // This query always starts at startDate, even for spans over 31 days where the
                    // combined query starts 30 days before the end.
                    String dateStepParams = "&start=%s&end=%s&step=%s".formatted(startDate, stopDate, stepStr);

                    sb.append(dateStepParams);

                    String metricName = "Service state";
                    //Запрос данных
                    try {
                        rawData = dataFetcher.fetchData(sb.toString());
                    } catch (CyberixException e) {
                        Log.L.error("can't find prometheus to fetch data");
                        throw new CyberixException(e, "can't find prometheus to fetch data");
                    }
                    objectMapper = new ObjectMapper();
                    rootNode = objectMapper.readTree(rawData.get(0));
                    resultNode = rootNode.path("data").path("result");
                    // No series for this service: reload returns with data left empty.
                    if (resultNode.isEmpty()) {
                        return;
                    }
                    valuesNode = resultNode.get(0).path("values");
                    // Добавляем данные
                    Long previousTime = null;

                    // The single label serves as both the series name and its legend entry.
                    Map<Long, Double> seria = data.computeIfAbsent(metricName, k -> new TreeMap<>());
                    // The loop starts at index 1, so the first sample only seeds timestamp, which
                    // the padding loop uses if no later sample exists.
                    long timestamp = valuesNode.get(0).get(0).asLong();
                    for (int i = 1; i < valuesNode.size(); i++) {
                        JsonNode node = valuesNode.get(i);
                        timestamp = node.get(0).asLong(); // timestamp
                        double value = node.get(1).asLong(); // value
                        // Example: with maxTick 4, a window sum of 3 stores 0 and 4 stores 1, so
                        // any missed sample in a window marks the point as down.
                        if (value < maxTick) {
                            value = 0;
                        } else {
                            value = 1;
                        }
                        seria.put(timestamp, value);
                    }

                    // Zeros are appended one step apart after the last sample: last 1000, step 60,
                    // stop 1200 adds 1060, 1120 and 1180, then stops since 1240 is not below 1200.
                    int step = Integer.parseInt(stepStr);
                    while (timestamp + Integer.parseInt(stepStr) < stopDate) {
                        timestamp += step;
                        seria.put(timestamp, 0D);
                    }
                    break;
            }
        } catch (CyberixException exception) {
            // Fetch failures end here after logging; other exceptions, such as JSON parsing errors
            // from readTree, are rethrown unchecked.
            Log.L.error("Unable to get chart data", exception);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
