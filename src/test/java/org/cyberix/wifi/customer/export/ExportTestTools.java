package org.cyberix.wifi.customer.export;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;

/** Shared by the tests of the scheduler, reports and exports: finding components, waiting for results. */
public final class ExportTestTools {

    private ExportTestTools() {
    }

    /** Every component under root (root included). */
    public static Stream<Component> components(Component root) {
        Stream<Component> children = root instanceof HasComponents container
                ? StreamSupport.stream(((Iterable<Component>) container::iterator).spliterator(), false)
                        .flatMap(ExportTestTools::components)
                : Stream.empty();
        return Stream.concat(Stream.of(root), children);
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        return components(root).filter(type::isInstance).map(type::cast).filter(test).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " found"));
    }

    public static <T extends Component> T byId(Component root, Class<T> type, String id) {
        return find(root, type, c -> id.equals(c.getId()));
    }

    /** The open window of this type. */
    public static <T extends Component> T window(Class<T> type) {
        return UI.getCurrent().getWindows().stream().filter(type::isInstance).map(type::cast).findFirst()
                .orElseThrow(() -> new AssertionError("no open " + type.getSimpleName()));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** The newest report id so far: an export started later has a greater one. */
    public static int lastReportId() {
        return SpringApplicationContextProvider.getBean(JdbcTemplate.class)
                .queryForObject("SELECT COALESCE(MAX(id), 0) FROM reports", Integer.class);
    }

    /**
     * Waits for the export of this entity by the signed-in user, started after the report id
     * given, to end; its status, file and id.
     */
    public static String[] finishedExport(String entity, int after) throws InterruptedException {
        JdbcTemplate jdbc = SpringApplicationContextProvider.getBean(JdbcTemplate.class);
        String user = CurrentUser.get().getId();
        String sql = "SELECT id FROM reports WHERE username = ? AND entity = ? AND id > ? AND status IN ('finished', 'failed')";
        waitFor(() -> !jdbc.queryForList(sql, Integer.class, user, entity, after).isEmpty());
        Iterator<Integer> ids = jdbc.queryForList(sql, Integer.class, user, entity, after).iterator();
        if (!ids.hasNext()) {
            throw new AssertionError("no finished export of " + entity);
        }
        int id = ids.next();
        String status = jdbc.queryForObject("SELECT status FROM reports WHERE id = ?", String.class, id);
        byte[] file = ExportMetadataRepository.getInstance().downloadFileFromDatabase(String.valueOf(id));
        return new String[] {status, file == null ? "" : new String(file, StandardCharsets.UTF_8), String.valueOf(id)};
    }

    /** Clicks an export button and waits for the export it started to end; its status, file and id. */
    public static String[] export(com.vaadin.ui.Button button, String entity) throws InterruptedException {
        int before = lastReportId();
        button.click();
        return finishedExport(entity, before);
    }

    /** Vaadin keeps the current UI and session only weakly: a test that signed in holds them here. */
    public static void hold() {
        held = new Object[] {UI.getCurrent(), com.vaadin.server.VaadinSession.getCurrent()};
    }

    private static Object[] held;
}
