/*
 * Covers the generic export path from two sides. The first test creates a role through the NBI
 * port and clicks the role panel's Export button. It checks that the finished CSV has a caption
 * header row separated by ";", the new role and the superusers role, and it deletes the role in
 * finally. The second test builds a worker directly from a WorkerConfiguration. Its page loader
 * returns all 150 rows on every call, and the test checks that the export ends and writes each row
 * exactly once.
 */
package org.cyberix.wifi.customer.export.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.samples.admin.AdminRolePanel;
import org.junit.jupiter.api.Test;

/**
 * A grid's Export button (here System roles) queues a worker that pages through the screen's
 * data source and writes the grid's visible columns, headed by their captions.
 */
class ExportButtonTest extends AppTestBase {

    @Test
    void exportsEveryRowOfTheScreensDataSource() throws Exception {
        String role = "j17-role-" + UUID.randomUUID();
        NbiAttr domain = new NbiAttr();
        domain.setName("Cyberix-Domain");
        domain.setOper("=");
        domain.setValue("root");
        // The role gets a single Cyberix-Domain = root attribute, and it must exist before the
        // panel loads its rows.
        App.getInstance().getServiceNbiPort().createAuthRole(role, List.of(domain));
        try {
            signIn("admin", "admin");
            Cache.init();
            AdminRolePanel panel = new AdminRolePanel();
            panel.reload();

            // The button is found by its DOM id, and the result holds the final status at index 0
            // and the file content at index 1.
            String[] export = export(byId(panel, ExportButton.class, DomId.BUTTON_EXPORT.getId()),
                    panel.getName());
            assertEquals("finished", export[0]);
            String[] rows = export[1].split("\n");
            // The header is built from the visible columns' captions, separated by ";".
            assertTrue(rows[0].startsWith("Name;"), rows[0]);
            assertTrue(List.of(rows).stream().anyMatch(r -> r.startsWith(role + ";")), export[1]);
            assertTrue(List.of(rows).stream().anyMatch(r -> r.startsWith("superusers;")), export[1]);
        } finally {
            // Removes the role even when an assertion fails, so the role list does not grow across
            // runs.
            App.getInstance().getServiceNbiPort().deleteAuthRole(List.of(role));
        }
    }

    @Test
    void aWholeSelectionLongerThanAPageIsWrittenOnceAndTheExportEnds() {
        // 150 rows are used so that the whole selection is longer than a page.
        List<Row> rows = IntStream.range(0, 150).mapToObj(i -> new Row("row" + i)).toList();
        ExportWorker<Void, FilterParams> worker = new WorkerConfiguration<Row, FilterParams>("j17-rows", "export.panel.title",
                () -> new ConvertingMap<Row>().setFieldOrder("name").setHeaders(Map.of("name", "Name")),
                FilterParams::new,
                (params, pageNumber, pageSize) -> new ExportProgress<>(rows, rows.size())).buildWorker();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The preemptive timeout turns an export that keeps paging into a failure after 20 s
        // instead of a hung build.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> worker.export(null, new PrintStream(file, true, StandardCharsets.UTF_8)));
        // One header line plus one line per row gives 151 lines.
        assertEquals(1 + rows.size(), file.toString(StandardCharsets.UTF_8).split("\n").length);
    }

    /** A row of the exported selection. */
    public static final class Row {
        /**
         * The only column, named "name" in the field order and read through the public getter.
         */
        private final String name;

        Row(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
