/*
 * openUi builds a Vaadin session and UI from Mockito mocks and makes them current on the test
 * thread, with the session lock already held. The sign-in helpers build on it, and must run before
 * anything that reads CurrentUser, such as finishedExport. The tree helpers walk the component
 * hierarchy depth-first. waitFor and waitUnlocked poll a condition, and the export helpers track
 * new rows in the reports table. The static keptUi field and the thread-local current instances
 * are shared between helpers. closeUi clears the thread-locals after each test.
 */
package org.cyberix.wifi.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.samples.MainScreen;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;
import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

/**
 * The whole program started as AppStarter starts it (MariaDB from scripts/mariadb.sh, config/ and
 * production/ of the repo, the in-process stand-ins), shared by the tests that extend this class.
 * A test works as a browser's request does: with a Vaadin session and UI on its thread. The static
 * helpers sign in, look into the component tree as a user does and wait for the program's background work.
 */
@SpringBootTest(classes = AppStarter.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"wifi.cab.config.dir=config", "wifi.cab.production.dir=production"})
public abstract class AppTestBase {

    // This is the random port Spring Boot bound to. Subclasses use it to build localhost addresses
    // the cabinet will echo back.
    @LocalServerPort
    protected int port;

    /** Vaadin keeps the current session and UI only weakly: the test's ones are held here. */
    private static UI keptUi;

    /** Opens a new Vaadin session and UI on this thread, as a new browser tab has them. */
    protected static UI openUi() {
        // CALLS_REAL_METHODS lets VaadinService's own logic run for every call except the ones
        // stubbed below.
        VaadinService service = mock(VaadinService.class, CALLS_REAL_METHODS);
        // doReturn is used here instead of when() because when() would invoke the real
        // getDeploymentConfiguration during stubbing.
        doReturn(new DefaultDeploymentConfiguration(AppTestBase.class, new Properties()))
                .when(service).getDeploymentConfiguration();
        AtomicInteger connectorIds = new AtomicInteger();
        // Each UI and component asks the service for a connector id. A counter gives "1", "2" and
        // so on, so ids are unique within this session.
        doAnswer(call -> String.valueOf(connectorIds.incrementAndGet())).when(service).generateConnectorId(any(), any());
        WrappedSession wrappedSession = mock(WrappedSession.class);
        // the service has no name here, so VaadinService looks its session lock up under "null.lock"
        ReentrantLock lock = new ReentrantLock();
        // The lock is taken at once, as a request thread holds it, so Vaadin's lock checks pass.
        // waitUnlocked releases it and takes it back later.
        lock.lock();
        // A mutable HashMap is used because the setAttribute stub writes into it, and a Map.of
        // result is immutable.
        Map<String, Object> attributes = new HashMap<>(Map.of("null.lock", lock));
        // Together with the setAttribute stub, this makes the mock behave as a real attribute
        // store.
        when(wrappedSession.getAttribute(any())).then(call -> attributes.get(call.<String>getArgument(0)));
        doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1)))
                .when(wrappedSession).setAttribute(any(), any());
        VaadinSession session = new EventDrivenVaadinSession(service);
        // This attaches the wrapped session and service to the new VaadinSession before it is
        // used.
        session.refreshTransients(wrappedSession, service);
        VaadinSession.setCurrent(session);
        // The anonymous UI has an empty init, so no request initialises it. It exists only to own
        // the session and components.
        UI ui = new UI() {
            @Override
            protected void init(com.vaadin.server.VaadinRequest request) {
            }
        };
        ui.setSession(session);
        UI.setCurrent(ui);
        // Each call replaces the previous kept UI, so only the newest session stays strongly
        // reachable.
        keptUi = ui;
        return ui;
    }

    /** Signs in through the login screen's access control, in a new session. */
    protected static void signIn(String login, String password) throws Exception {
        // A new session on every call means no sign-in state carries over from an earlier call.
        openUi();
        new BasicAccessControl().signIn(login, password);
    }

    /**
     * Signs in through the login screen's access control on the program's own UI class (not
     * initialised: no request opened it, but with a page location), in a new session.
     */
    private static WiFiCustomerUI signInOnWiFiCustomerUi(String login, String password) throws Exception {
        // The blank UI exists only to supply the session. WiFiCustomerUI then takes its place as
        // the current and kept UI.
        UI blank = openUi();
        WiFiCustomerUI ui = new WiFiCustomerUI();
        ui.setSession(blank.getSession());
        UI.setCurrent(ui);
        keptUi = ui;
        VaadinRequest request = mock(VaadinRequest.class);
        // Page.init reads the v-loc parameter as the page's location. Without it the program's UI
        // would have no location to build addresses from.
        when(request.getParameter("v-loc")).thenReturn("http://localhost:8080/wifi-cab/");
        ui.getPage().init(request);
        // Sign-in runs only after WiFiCustomerUI is current, so anything it stores in the UI lands
        // on the program's UI class.
        new BasicAccessControl().signIn(login, password);
        return ui;
    }

    /** The admin signed in on the program's own UI class as MainScreen has it: labels and attribute cache loaded. */
    public static void signInAdmin() throws Exception {
        signInAdmin("admin", "admin");
    }

    /** The user signed in on the program's own UI class as MainScreen has it: labels and attribute cache loaded. */
    public static void signInAdmin(String login, String password) throws Exception {
        signInOnWiFiCustomerUi(login, password);
        // Labels and the cache are loaded after sign-in, with the signed-in session current.
        SystemLangLabel.initAllLabels();
        Cache.init();
    }

    /** Signs in on the program's own UI class and shows the main screen with its menu, as the login screen does. */
    public static WiFiCustomerUI signInOnMainUi(String login, String password) throws Exception {
        WiFiCustomerUI ui = signInOnWiFiCustomerUi(login, password);
        // The TemplatedSmsConfiguration comes from the running Spring context, as MainScreen gets
        // it in the program.
        ui.setContent(new MainScreen(ui, SpringApplicationContextProvider.getBean(TemplatedSmsConfiguration.class)));
        return ui;
    }

    /** Every component under root (root included), in layout order. */
    public static Stream<Component> components(Component root) {
        return components(root, false);
    }

    private static Stream<Component> components(Component root, boolean shownOnly) {
        // A component that is not a container has no children. With shownOnly, a TabSheet
        // contributes only its selected tab. Only TabSheet tabs are pruned, and isVisible is not
        // checked.
        Iterable<Component> children = !(root instanceof HasComponents parent) ? List.of()
                : shownOnly && parent instanceof TabSheet sheet ? List.of(sheet.getSelectedTab()) : parent;
        // The walk is depth-first pre-order: the root comes first, then each child's whole
        // subtree. A layout holding a and b(c) yields layout, a, b, c. The stream is lazy, so find
        // stops at the first match.
        return Stream.concat(Stream.of(root),
                StreamSupport.stream(children.spliterator(), false).flatMap(c -> components(c, shownOnly)));
    }

    /** Every component of the type under root (root included), in layout order. */
    public static <T> List<T> findAll(Component root, Class<T> type) {
        return components(root).filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /** The first component of the type under root (root included), or null. */
    public static <T> T find(Component root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** The first component of the type that passes the test under root (root included), or null. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        return components(root).filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null);
    }

    /** The first component with the id under root (root included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T byId(Component root, String id) {
        // The cast is unchecked: asking for the wrong T compiles, then throws ClassCastException
        // where the caller uses the result.
        return (T) find(root, Component.class, c -> id.equals(c.getId()));
    }

    /** The first component of the type with the id under root (root included), or null. */
    public static <T extends Component> T byId(Component root, Class<T> type, String id) {
        return find(root, type, c -> id.equals(c.getId()));
    }

    /** The component of the type with the id under root; fails unless there is exactly one. */
    public static <T extends Component> T onlyById(Component root, Class<T> type, String id) {
        List<T> found = components(root).filter(type::isInstance).map(type::cast).filter(c -> id.equals(c.getId()))
                .collect(Collectors.toList());
        // The id is the assertion message, so a failure names the missing or duplicated id.
        assertEquals(1, found.size(), id);
        return found.get(0);
    }

    /** The first component of the type that a user sees under root (root included), or null. */
    public static <T extends Component> T findShown(Component root, Class<T> type) {
        return findShown(root, type, c -> true);
    }

    /** The first component of the type that passes the test among those a user sees under root, or null. */
    public static <T extends Component> T findShown(Component root, Class<T> type, Predicate<T> test) {
        return components(root, true).filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null);
    }

    /** The first component with the id among those a user sees under root (root included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T byIdShown(Component root, String id) {
        return (T) findShown(root, Component.class, c -> id.equals(c.getId()));
    }

    /** The first button under root whose caption is the message of the key; fails when there is none. */
    public static Button button(Component root, String captionKey) {
        // The caption key is resolved through Msg once per button. A missing button throws
        // NoSuchElementException.
        return findAll(root, Button.class).stream().filter(b -> Msg.getMessage(captionKey).equals(b.getCaption()))
                .findFirst().orElseThrow();
    }

    /** The last window of the type open in the current UI, or null. */
    public static <T> T window(Class<T> type) {
        // reduce keeps the later element each time, so the result is the last match in
        // getWindows() order.
        return UI.getCurrent().getWindows().stream().filter(type::isInstance).map(type::cast)
                .reduce((first, second) -> second).orElse(null);
    }

    /** Answers OK to the open confirmation dialog. */
    public static void confirm() {
        // This throws NullPointerException when no ConfirmDialog is open.
        window(ConfirmDialog.class).getOkButton().click();
    }

    /** Waits up to 20 s for the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After 20 s the wait returns silently even if the condition is still false, so callers
        // must check the outcome themselves. The condition is polled every 100 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** Waits as a browser does between requests: without holding the session, so workers can update the UI. */
    public static void waitUnlocked(BooleanSupplier condition) throws InterruptedException {
        // The current session's lock must be held by this thread, as openUi leaves it. Otherwise
        // ReentrantLock.unlock throws IllegalMonitorStateException.
        Lock lock = VaadinSession.getCurrent().getLockInstance();
        lock.unlock();
        try {
            waitFor(condition);
        } finally {
            // The lock is taken back in finally, so the caller continues holding the lock even if
            // the condition throws.
            lock.lock();
        }
    }

    /** The newest report id so far: an export started later has a greater one. */
    private static int lastReportId() {
        // COALESCE gives 0 for an empty table, so the "greater than" bound also works for the
        // first export.
        return SpringApplicationContextProvider.getBean(JdbcTemplate.class)
                .queryForObject("SELECT COALESCE(MAX(id), 0) FROM reports", Integer.class);
    }

    /**
     * Waits for the export of this entity by the signed-in user, started after the report id
     * given, to end; its status, file and id.
     */
    public static String[] finishedExport(String entity, int after) throws InterruptedException {
        JdbcTemplate jdbc = SpringApplicationContextProvider.getBean(JdbcTemplate.class);
        // A sign-in must come first, since the signed-in user's id filters the reports.
        String user = CurrentUser.get().getId();
        String sql = "SELECT id FROM reports WHERE username = ? AND entity = ? AND id > ? AND status IN ('finished', 'failed')";
        // A failed export also ends the wait, so the test sees the failure instead of waiting the
        // full 20 s.
        waitFor(() -> !jdbc.queryForList(sql, Integer.class, user, entity, after).isEmpty());
        // The query is repeated because waitFor returns nothing and may have timed out. An empty
        // list turns into the AssertionError below.
        List<Integer> ids = jdbc.queryForList(sql, Integer.class, user, entity, after);
        if (ids.isEmpty()) {
            throw new AssertionError("no finished export of " + entity);
        }
        int id = ids.get(0);
        String status = jdbc.queryForObject("SELECT status FROM reports WHERE id = ?", String.class, id);
        byte[] file = ExportMetadataRepository.getInstance().downloadFileFromDatabase(String.valueOf(id));
        // The result is always three strings: status, the file decoded as UTF-8 (or "" when
        // nothing is stored), and the report id.
        return new String[] {status, file == null ? "" : new String(file, StandardCharsets.UTF_8), String.valueOf(id)};
    }

    /** Clicks an export button and waits for the export it started to end; its status, file and id. */
    public static String[] export(Button button, String entity) throws InterruptedException {
        // The highest id is read before the click, so the report the click creates is the one with
        // an id above it.
        int before = lastReportId();
        button.click();
        return finishedExport(entity, before);
    }

    /**
     * Clicks the export button under root on the main screen and gives the file the export stored.
     * The export thread reports its progress to the main screen: the session is let go meanwhile.
     */
    public static byte[] exportOnMainUi(Component root, String entity) throws Exception {
        JdbcTemplate jdbc = SpringApplicationContextProvider.getBean(JdbcTemplate.class);
        // Only finished rows of this entity count, from any user. A failed export never changes
        // the maximum, so the wait then runs out.
        String sql = "SELECT COALESCE(MAX(id), 0) FROM reports WHERE entity = ? AND status = 'finished'";
        int before = jdbc.queryForObject(sql, Integer.class, entity);
        find(root, Button.class, b -> SystemLangLabel.ExportT.getName().equals(b.getCaption())).click();
        // The session is let go while waiting, since the export thread needs its lock to report
        // progress to the UI.
        waitUnlocked(() -> jdbc.queryForObject(sql, Integer.class, entity) != before);
        int id = jdbc.queryForObject(sql, Integer.class, entity);
        // If the wait timed out, the id still equals before and this assertion fails.
        assertTrue(id > before, "no finished export of " + entity);
        return ExportMetadataRepository.getInstance().downloadFileFromDatabase(String.valueOf(id));
    }

    @AfterEach
    void closeUi() {
        // Clearing the thread-locals keeps the next test on this thread from finding the old UI or
        // session. keptUi stays until the next openUi.
        UI.setCurrent(null);
        VaadinSession.setCurrent(null);
    }
}
