package org.cyberix.wifi.customer.samples.dashboard.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.samples.dashboard.DashboardMonitoringPanelType;
import org.cyberix.wifi.customer.samples.dashboard.monitoringpanels.DashboardMonitoringChartPanel;
import org.cyberix.wifi.customer.samples.statistic.DataMonitoringParameters;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanelMonitoring;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

/**
 * The service-monitoring tab charts the up/down history that Prometheus (Debian's, on
 * monitoring.service.host/port, started by scripts/prometheus.sh when it isn't running) holds.
 * Yesterday's samples of the jobs EMS (up all day), PCRF (down 01:00-14:00, so that the first 100 points, which a
 * chart shows, hold both states) and Portal (one after noon) are written into Prometheus's storage with promtool, so
 * the charts have known values to show.
 */
class MonitoringDashboardPanelTest extends AppTestBase {

    /**
     * Every HTTP call in get goes to this base address.
     */
    private static final String PROMETHEUS = "http://127.0.0.1:9090";
    /**
     * One HttpClient shared by all queries.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Test
    void serviceChartsShowTheStatesStoredInPrometheus() throws Exception {
        // Local midnight at the start of yesterday, in epoch seconds. The day's samples and
        // expected values run from day to day + 86400.
        long day = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // Data must be in place before the panel queries. If Prometheus can't be made ready, the
        // assumption inside skips the test.
        prometheusHoldsYesterday(day);
        signIn("admin", "admin");
        MonitoringDashboardPanel dashboard = new MonitoringDashboardPanel();
        show(dashboard, DateRangePredefinedValue.yesterday);

        // A point is 1 when every sample of its minute [t-60s, t] was up.
        int[] pcrf = new int[2];
        // pcrf counts points by value: index 0 for zeros, index 1 for ones. Any value other than 0
        // or 1 would throw ArrayIndexOutOfBoundsException.
        for (long[] point : points(chart(dashboard, DashboardMonitoringPanelType.pcrfState))) {
            long t = point[0];
            // A point is 0 if its minute starts before the day, lies at or past the day's end, or
            // touches the 01:00-14:00 gap. For example, t = day + 14·3600 is still 0 because its
            // window holds the 13:59:45 sample. t = day + 14·3600 + 60 is 1 because every sample
            // in its window is up.
            boolean down = t - 60 < day || t >= day + 86400 || (t >= day + 3600 && t <= day + 14 * 3600);
            assertEquals(down ? 0 : 1, point[1], "PCRF at " + t);
            pcrf[(int) point[1]]++;
        }
        // The chart shows at most 100 points, so this proves that those points include both up and
        // down.
        assertTrue(pcrf[0] > 0 && pcrf[1] > 0, "the chart shows both states");
        for (long[] point : points(chart(dashboard, DashboardMonitoringPanelType.emsState))) {
            // EMS is up all day, so only the first minute and anything from the day's end on are
            // 0.
            assertEquals(point[0] - 60 < day || point[0] >= day + 86400 ? 0 : 1, point[1], "EMS at " + point[0]);
        }
        // Portal has one sample, just after noon: its chart stays within the day, padded with zeros after it.
        assertTrue(points(chart(dashboard, DashboardMonitoringPanelType.portalState)).stream()
                .allMatch(point -> point[0] >= day && point[0] <= day + 86400 && point[1] == 0), "Portal within the day");
        // No NBI job in Prometheus: a single zero point.
        List<long[]> nbi = points(chart(dashboard, DashboardMonitoringPanelType.nbiState));
        // NBI has no series at all and must yield exactly one point, valued 0.
        assertEquals(1, nbi.size());
        assertEquals(0, nbi.get(0)[1]);
    }

    @Test
    void unreachableMonitoringEmptiesTheChartsAndLongRangesAreRefused() throws Exception {
        signIn("admin", "admin");
        MonitoringDashboardPanel dashboard = new MonitoringDashboardPanel();
        // Opening a server socket on port 0 gets a free port. Closing it at once leaves the port
        // with no listener from this test.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Path config = Files.createTempDirectory("j13-config");
        // A properties XML file under the name SystemConfig reads, holding only the monitoring
        // host and the closed port.
        Files.writeString(config.resolve(SystemConfig.CONFIG_FILE_NAME), """
                <?xml version="1.0" encoding="UTF-8"?>
                <!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
                <properties>
                    <entry key="monitoring.service.host">127.0.0.1</entry>
                    <entry key="monitoring.service.port">%d</entry>
                </properties>
                """.formatted(closed));
        // Monitoring now reads this config. The finally re-initialises it from App's SystemConfig.
        DataMonitoringParameters.initDataMonitoringParameters(new SystemConfig(config.toFile()));
        // Log events of the logger named default are collected in a ListAppender, so the failure
        // message can be checked.
        Logger log = (Logger) LoggerFactory.getLogger("default");
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        logged.start();
        log.addAppender(logged);
        try {
            show(dashboard, DateRangePredefinedValue.today);
            // A failed connection must be logged with this text.
            assertTrue(logged.list.stream().anyMatch(e -> e.getFormattedMessage().contains("can't find prometheus")), "logged");
            // With Prometheus unreachable, each chart holds a single zero point at about the
            // current time, within 120 s.
            for (DashboardMonitoringPanelType type : List.of(DashboardMonitoringPanelType.emsState, DashboardMonitoringPanelType.lkState)) {
                List<long[]> points = points(chart(dashboard, type));
                assertEquals(1, points.size(), type.name());
                assertEquals(0, points.get(0)[1], type.name());
                assertTrue(Math.abs(points.get(0)[0] - System.currentTimeMillis() / 1000) < 120, "a zero at the current time");
            }

            // Three months is more than the panel allows. It shows a notification, attached to the
            // UI as an extension, whose caption or description contains the wrongRange message.
            show(dashboard, DateRangePredefinedValue.last3Months);
            // The text is read through Msg, so the check holds in any interface language.
            String refused = Msg.getMessage("view.widgets.monitoring.error.wrongRange");
            assertTrue(UI.getCurrent().getExtensions().stream().filter(Notification.class::isInstance)
                    .map(n -> ((Notification) n).getCaption() + " " + ((Notification) n).getDescription())
                    .anyMatch(text -> text.contains(refused)), refused);
        } finally {
            log.detachAppender(logged);
            DataMonitoringParameters.initDataMonitoringParameters(App.getInstance().getSystemConfig());
        }
    }

    /** Picks the period in the top bar and presses Reload. */
    private static void show(MonitoringDashboardPanel dashboard, DateRangePredefinedValue period) {
        // The period is set on the dashboard's parameter bar, and the Reload button then makes
        // every chart query it.
        find(dashboard, StatsParamsPanelMonitoring.class).setDateRangeValue(new DateRangeValue(period));
        ((Button) byId(dashboard, DomId.BUTTON_RELOAD.getId())).click();
    }

    private static DashboardMonitoringChartPanel chart(MonitoringDashboardPanel dashboard, DashboardMonitoringPanelType type) {
        // Charts are told apart only by caption, which equals the panel type's description.
        return find(dashboard, DashboardMonitoringChartPanel.class, c -> type.getDescription().equals(c.getCaption()));
    }

    /** The chart's points as shown (epoch seconds, value); the chart shows at most 100 of them. */
    private static List<long[]> points(DashboardMonitoringChartPanel chart) throws Exception {
        String table = find(chart, com.vaadin.ui.Label.class).getValue();
        // Parsed in the system default zone, the same zone used to compute day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<long[]> points = new ArrayList<>();
        // The pattern accepts a cell written as "date: value" as well as a date cell followed by a
        // value cell. The value may be negative, and the parsed time is turned from milliseconds
        // into seconds.
        Matcher cell = Pattern.compile("<td>([0-9-]+ [0-9:]+)(?:: |</td><td>)(-?\\d+)</td>").matcher(table);
        while (cell.find()) {
            points.add(new long[] {format.parse(cell.group(1)).getTime() / 1000, Long.parseLong(cell.group(2))});
        }
        return points;
    }

    /**
     * Starts Prometheus with scripts/prometheus.sh when it doesn't answer, and writes yesterday's
     * samples of EMS, PCRF and Portal into its storage unless it holds them; Prometheus loads new blocks
     * within a minute.
     */
    private static void prometheusHoldsYesterday(long day) throws Exception {
        // The start script runs only when /-/ready fails. Its output is discarded, it gets up to
        // five minutes, and its exit code is ignored in favour of checking readiness again.
        if (!ready()) {
            new ProcessBuilder("bash", "scripts/prometheus.sh").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor(5, TimeUnit.MINUTES);
        }
        // assumeTrue skips the test instead of failing it where Prometheus is not available.
        assumeTrue(ready(), "Prometheus can't be installed or started here");
        String probe = "up{job=\"Portal\"}";
        // Portal's single sample at 12:00:30 serves as the marker. If a query at that instant
        // finds it, the data were already written and nothing is repeated.
        if (holds(probe, day + 12 * 3600 + 30)) {
            return;
        }
        StringBuilder samples = new StringBuilder();
        for (String job : List.of("EMS", "PCRF")) {
            // One series per job. EMS and PCRF each get their own instance label.
            String series = "up{job=\"%s\",instance=\"127.0.0.1:%d\"}".formatted(job, job.equals("EMS") ? 1001 : 1002);
            // One sample every 15 s across the day gives 86400 / 15 = 5760 samples per job.
            for (long t = day; t < day + 86400; t += 15) {
                // PCRF is 0 from 01:00 up to but not including 14:00, and 1 otherwise.
                boolean down = job.equals("PCRF") && t >= day + 3600 && t < day + 14 * 3600;
                samples.append(series).append(down ? " 0 " : " 1 ").append(t).append('\n');
            }
        }
        samples.append("up{job=\"Portal\",instance=\"127.0.0.1:1003\"} 1 ").append(day + 12 * 3600 + 30).append('\n');
        Path input = Files.createTempFile("j13-up", ".om");
        // The OpenMetrics input has to end with the # EOF line, or promtool rejects it.
        Files.writeString(input, samples.append("# EOF\n"));
        // promtool writes blocks straight into the server's storage folder. It must finish within
        // two minutes with exit code 0.
        Process promtool = new ProcessBuilder("promtool", "tsdb", "create-blocks-from", "openmetrics", input.toString(),
                storage().getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(promtool.waitFor(2, TimeUnit.MINUTES) && promtool.exitValue() == 0, "promtool");
        // Polls once a second for up to 90 s until the marker sample can be queried. No assertion
        // follows, so data that never show up only make the chart checks fail.
        for (int i = 0; i < 90 && !holds(probe, day + 12 * 3600 + 30); i++) {
            Thread.sleep(1000);
        }
    }

    /** Prometheus's storage folder, from its own status. */
    private static File storage() throws Exception {
        // The storage path comes from the server's flags. A relative path is resolved against the
        // server's own working directory from runtimeinfo, not against this test's.
        String path = new JSONObject(get("/api/v1/status/flags")).getJSONObject("data").getString("storage.tsdb.path");
        String cwd = new JSONObject(get("/api/v1/status/runtimeinfo")).getJSONObject("data").getString("CWD");
        return new File(path).isAbsolute() ? new File(path) : new File(cwd, path);
    }

    private static boolean holds(String promql, long time) throws Exception {
        // True when the instant query at that time returns at least one series.
        return !new JSONObject(get("/api/v1/query?query=" + URLEncoder.encode(promql, StandardCharsets.UTF_8) + "&time=" + time))
                .getJSONObject("data").getJSONArray("result").isEmpty();
    }

    private static boolean ready() {
        // Any failure, a refused connection or a non-200 status alike, counts as not ready.
        try {
            get("/-/ready");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String get(String path) throws Exception {
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(PROMETHEUS + path))
                .timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 throws with the path and the status. That makes ready() return
        // false and other callers fail.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(path + ": " + response.statusCode());
        }
        return response.body();
    }
}
