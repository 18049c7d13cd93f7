/*
 * Gathers the helpers the statistics tests share. They build accounting input: JSON sessions for
 * NbiStandIn, or CSV lines for the Bonnie server. They switch the program's statistics source
 * between NBI and Bonnie. They drive screens through reload buttons, period pickers and diagram
 * choosers, and read back what the screens show: chart series, summary figures, grid rows and PDF
 * bytes. Both session times and the periods set by period are built with at in the system zone, so
 * they share one clock. Every useBonnie call must be paired with useNbi, since both change static
 * settings and a static client.
 */
package org.cyberix.wifi.customer.samples.statistic;

import static org.cyberix.wifi.customer.AppTestBase.find;
import static org.cyberix.wifi.customer.AppTestBase.findAll;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Label;

import io.grpc.Server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.softwlc.notification.ClientInfo;
import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.softwlc.notification.stats.Domain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.B2BStatAction;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardDataPanel;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.DomainTreeDataService;
import org.cyberix.wifi.customer.standin.bonnie.BonnieStandIn;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;
import org.json.JSONObject;

/**
 * What the statistics tests share: accounting records put into the NBI stand-in as a NAS reports
 * them or given to a Bonnie stand-in, SMS kept by the notification gateway, and a look into the
 * components a screen shows.
 */
public final class StatTestSupport {

    private StatTestSupport() {
    }

    /** The time of day on the given day, in the program's zone. */
    public static Date at(LocalDate day, int hour, int minute) {
        // Uses the system default zone, as the periods set by period do, so a session at 9:00
        // falls inside a period set for that same day.
        return Date.from(day.atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** A closed session of a hotspot user in the root domain; change fields with put(...) before add(). */
    public static JSONObject session(String user, String mac, Date start, Date stop, long in, long out) {
        // Every field starts with a hotspot default in root, so callers change only what a test
        // needs. start and stop are written as UTC instants in the Instant.toString form.
        return new JSONObject().put("user", user).put("domain", "root").put("category", "hotspot")
                .put("apDomain", "root").put("ssid", "Guest").put("ssidDomain", "root").put("ssidType", "hotspot")
                .put("apMac", "A8:F9:4B:14:00:01").put("nasIp", "10.14.0.1").put("mac", mac).put("ip", "192.168.14.2")
                .put("start", start.toInstant().toString()).put("stop", stop.toInstant().toString())
                .put("in", in).put("out", out).put("eap", "0");
    }

    /**
     * Sessions are added one at a time in argument order; nothing here removes a record.
     */
    public static void add(JSONObject... sessions) {
        for (JSONObject s : sessions) {
            NbiStandIn.get().addAccounting(s);
        }
    }

    /**
     * Creates the domain as Domains → Add does (type ap, service or both) and refreshes the domain
     * tree cache as its timer does; gives the full name, e.g. "a.root".
     */
    public static String domain(String parent, String name, String type) throws Exception {
        DomainTreeDataService.getInstance().addDomain(parent, name, "", Map.of("domain_type", type));
        // Running the task at once lets screens built right after this call see the new domain.
        new DomainListTask().run();
        // The full name is put together here, not read back from the tree.
        return name + "." + parent;
    }

    /**
     * Starts the Bonnie statistics stand-in on a free port with these accounting lines (its CSV
     * columns, ISO times) and switches the program to it, as data.service.type=Bonnie and
     * bonnie.service.port in system.xml do; useNbi() switches back.
     */
    public static Server useBonnie(String... lines) throws Exception {
        // Port 0 lets the server choose a free port, which is read back later through getPort. The
        // first input line is the header built from COLUMNS, so the given lines must follow that
        // column order.
        Server server = BonnieStandIn.start(0, new BufferedReader(new StringReader(
                String.join(",", COLUMNS) + "\n" + String.join("\n", lines))));
        // A new temporary directory is made on every call and holds only this config file.
        Path dir = Files.createTempDirectory("j14-bonnie");
        Properties config = new Properties();
        config.put(SystemConfig.DATA_SERVICE_TYPE, "Bonnie");
        config.put(SystemConfig.BONNIE_SERVICE_HOST, "127.0.0.1");
        config.put(SystemConfig.BONNIE_SERVICE_PORT, String.valueOf(server.getPort()));
        // Stored as XML Properties under SystemConfig's file name, so that new SystemConfig(dir)
        // reads it.
        try (OutputStream out = Files.newOutputStream(dir.resolve(SystemConfig.CONFIG_FILE_NAME))) {
            config.storeToXML(out, null);
        }
        // The switch happens before returning, so screens built next query this server.
        switchTo(new SystemConfig(dir.toFile()));
        return server;
    }

    public static void useNbi(Server bonnie) throws Exception {
        // The program's own config is read again, and then the server is stopped without waiting
        // for calls still running.
        switchTo(App.getInstance().getSystemConfig());
        bonnie.shutdownNow();
    }

    /** Reads the statistics source settings anew; the Bonnie client is made again for the new address. */
    private static void switchTo(SystemConfig config) throws Exception {
        // Reloads the statistics source type, host and port from the given config.
        DataStatisticParameters.initDataStatisticParameters(config);
        // BonnieDataStatisticService keeps its client in the static field instance. Clearing it
        // through reflection makes the next use build a client for the address just read; without
        // this the old client and port would stay in use.
        Field client = BonnieDataStatisticService.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** One accounting line for the Bonnie stand-in: a closed hotspot session of user@root in root. */
    public static String line(String user, String mac, Date start, Date stop, long in, long out, String... more) {
        // Defaults for all 22 fields in COLUMNS order, with the byte counts as decimal text.
        String[] f = {user, "root", "hotspot", "root", "Guest", "root", "hotspot", "A8:F9:4B:14:00:01", "10.14.0.1", mac,
                "192.168.14.2", start.toInstant().toString(), stop.toInstant().toString(), String.valueOf(in), String.valueOf(out), "0",
                "0", "smartphone", "Android", "Chrome", "Samsung", "ru"};
        // more holds name/value pairs; for example, "os", "iOS" sets index 18. A trailing name
        // without a value is ignored. A name missing from COLUMNS gives index -1, which throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i + 1 < more.length; i += 2) {
            f[List.of(COLUMNS).indexOf(more[i])] = more[i + 1];
        }
        // Fields are joined without quoting, so no value may contain a comma.
        return String.join(",", f);
    }

    /**
     * Serves both as the header row written by useBonnie and as the index table for line, so its
     * order must match the defaults in line.
     */
    private static final String[] COLUMNS = {"user", "userDomain", "category", "apDomain", "ssid", "ssidDomain", "ssidType", "apMac",
            "nasIp", "userMac", "userIp", "start", "stop", "bytesIn", "bytesOut", "lost", "auth", "devType", "os", "browser", "vendor",
            "language"};

    /** Clicks the first reload button under root, as the user does. */
    public static void clickReload(Component root) {
        click(root, DomId.BUTTON_RELOAD);
    }

    /** Clicks the first button under root with this id. */
    public static void click(Component root, DomId id) {
        // Button ids are compared with the DomId's id; if no button matches, the test fails with
        // an AssertionError naming the id.
        findAll(root, com.vaadin.ui.Button.class).stream().filter(b -> id.getId().equals(b.getId())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + id)).click();
    }

    /** Sets the first period picker under root to the whole days from..to, as a user picks them. */
    public static void period(Component root, LocalDate from, LocalDate to) {
        // Both ends are built with at as midnight of their day.
        find(root, DateRangeWidget.class).setValue(new DateRangeValue(at(from, 0, 0), at(to, 0, 0)));
    }

    /** The sum over every series of the time graph with the action's caption. */
    public static double total(Component root, RadiusStatisticAction action) {
        // Zero points are already left out by data, so the sum covers only nonzero values.
        return data(root, action.getCaption()).values().stream().mapToDouble(Double::doubleValue).sum();
    }

    /**
     * The values of the chart, pie or top table with this caption under root, summed over its
     * series by key (time, day, domain, OS...); keys without a value are left out.
     */
    public static Map<String, Double> data(Component root, String caption) {
        // Takes the first panel whose plain name equals the caption; if there is none, an
        // AssertionError names the caption.
        DashboardDataPanel panel = findAll(root, DashboardDataPanel.class).stream()
                .filter(p -> caption.equals(p.getClearName())).findFirst().orElseThrow(() -> new AssertionError("no " + caption));
        // The three panel kinds each hold their own data; any other DashboardDataPanel is cast to
        // TopTablePanel and throws ClassCastException.
        Map<String, ? extends Map<?, Double>> series = panel instanceof GraphicPanel<?> g ? g.getData()
                : panel instanceof PieChartPanel p ? p.getData() : ((TopTablePanel) panel).getData();
        // Keys are sorted as strings, so "10" comes before "9".
        Map<String, Double> sums = new TreeMap<>();
        // A panel that never loaded has null data, and the result is then an empty map.
        if (series != null) {
            series.values().forEach(m -> m.forEach((k, v) -> {
                // For example, the series {9→1, 10→0} and {9→1} give {9→2}, and the key 10 is
                // absent.
                if (v != 0) {
                    sums.merge(String.valueOf(k), v, Double::sum);
                }
            }));
        }
        return sums;
    }

    /** Picks the diagram of the action in the diagram chooser under root, as the user does. */
    public static void diagram(Component root, B2BStatAction action) {
        // Takes the first ComboBox whose items include the action; setValue fires its value change
        // just as a user's pick would.
        findAll(root, com.vaadin.v7.ui.ComboBox.class).stream().filter(c -> c.containsId(action)).findFirst()
                .orElseThrow(() -> new AssertionError("no diagram " + action)).setValue(action);
    }

    /**
     * The figure of the summary panel with this caption under root, once the screen's background
     * load has set it: the test thread holds the session lock, so it runs the UI updates that load
     * queues, as the lock holder does after a request.
     */
    public static String summary(Component root, String caption) throws InterruptedException {
        // Panels are matched by the start of their export text, the caption followed by ": ".
        Label value = findAll(root, SummaryPanel.class).stream().filter(p -> p.toExport().startsWith(caption + ": ")).findFirst()
                .orElseThrow(() -> new AssertionError("no summary " + caption)).getValueLabel();
        VaadinSession session = VaadinSession.getCurrent();
        // Polls at most 200 times at 25 ms, about 5 s in all. Each round runs the access tasks the
        // background load has queued. A figure still reading N/A after that is returned as it is,
        // so the caller's assertion fails on it.
        for (int i = 0; i < 200 && "N/A".equalsIgnoreCase(value.getValue()); i++) {
            Thread.sleep(25);
            session.getService().runPendingAccessTasks(session);
        }
        return value.getValue();
    }

    /** The PDF file's bytes as text (FOP keeps page streams compressed; a chart is an image XObject). */
    public static String pdf(String file) throws Exception {
        // Fails with the path, or "null", when there is no file.
        assertTrue(file != null && Files.exists(Path.of(file)), String.valueOf(file));
        // ISO-8859-1 maps every byte to one char, so the binary content survives and markers such
        // as "%PDF" or "/Subtype /Image" can be searched.
        return new String(Files.readAllBytes(Path.of(file)), StandardCharsets.ISO_8859_1);
    }

    /** Keeps an SMS in the notification gateway as the portal's code SMS (type portal_code) reach it. */
    public static void sms(String phone, String type, String ssid, String domain, Instant sent, MessageStatus status, int parts) {
        // The domain is parsed from its text form into the ClientInfo that goes with the SMS.
        Outbox.get().add(new SmsItem(phone, new ClientInfo().setSsid(ssid).setDomain(Domain.fromDomainString(domain)),
                type, sent, status, parts));
    }

    /** The rows of a grid as the listed properties joined by spaces. */
    public static List<String> rows(com.vaadin.v7.ui.Grid grid, String... properties) {
        // Rows follow the container's item order; values become text through String.valueOf, so a
        // null property reads "null".
        return grid.getContainerDataSource().getItemIds().stream()
                .map(id -> Arrays.stream(properties).map(p -> String.valueOf(grid.getContainerDataSource().getItem(id)
                        .getItemProperty(p).getValue())).collect(Collectors.joining(" ")))
                .collect(Collectors.toList());
    }

    /** What the PDF export button under root downloads, as text (see pdf). */
    public static String downloadPdf(Component root) throws Exception {
        // The first FileDownloader found on any button under root is taken as the PDF export.
        FileDownloader downloader = findAll(root, com.vaadin.ui.Button.class).stream()
                .flatMap(b -> b.getExtensions().stream()).filter(FileDownloader.class::isInstance).map(FileDownloader.class::cast)
                .findFirst().orElseThrow(() -> new AssertionError("no PDF export button"));
        // The resource is cast to StreamResource, and its stream is closed by the try block after
        // reading.
        try (InputStream in = ((StreamResource) downloader.getFileDownloadResource()).getStream().getStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
