/*
 * Drives the Ordered reports panel against reports that are written straight through
 * ExportMetadataRepository. The repository creates a report in INITIALIZING state, uploads the CSV
 * bytes and then finishes it. The first test selects a report, downloads it through the same
 * StreamResource a browser would get, opens the filter dialog and deletes the report. The second
 * test polls the event log for the create, download and delete entries of user admin. It also
 * checks that the download is recorded in reports_download.
 */
package org.cyberix.wifi.customer.export.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.export.common.ExportBeanItem;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerFilterParams;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.Grid;

/**
 * Reports → Ordered reports lists the user's stored reports, downloads one, shows the
 * filters it was made with and deletes it; creating, downloading and deleting a report are
 * journalled, and the download is recorded in the report's metadata.
 */
class ExportsPanelTest extends AppTestBase {

    /**
     * Used to verify the database side: the reports rows, the download records and the eventlog
     * entries.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void listsDownloadsShowsFiltersAndDeletes() throws Exception {
        signIn("admin", "admin");
        // The type filter value is stored with the report, and the filter dialog shows it as a
        // caption rather than the raw value.
        String id = storeReport("event_log_cleaner", "type;description\nx;y\n");
        ExportsPanel panel = new ExportsPanel();
        panel.reload();

        select(panel, id);
        // The download must return the uploaded bytes unchanged.
        assertEquals("type;description\nx;y\n", download(panel));

        button(panel, "export.panel.filterParamsButtonCaption").click();
        Grid filters = find(window(FilterParamsDialog.class), Grid.class);
        // The dialog lists the filter's fields, and the type parameter is expected as the first
        // item.
        FilterParamsDialog.ParamBean type = (FilterParamsDialog.ParamBean) filters.getContainerDataSource().getItemIds().iterator().next();
        assertEquals("Type", type.getField());
        assertEquals("Event log cleaning", type.getValue());

        select(panel, id);
        button(panel, "export.panel.removeButtonCaption").click();
        // After removal the report must be gone both from the reloaded grid and from the reports
        // table.
        assertFalse(rows(panel).anyMatch(r -> r.getId().equals(id)));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM reports WHERE id = ?", Integer.class, id));
    }

    @Test
    void reportActionsAreJournalled() throws Exception {
        signIn("admin", "admin");
        // Set one second back, so journal entries written at creation still fall at or after this
        // bound.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        // A unique type keeps this report apart from the ones created by other runs.
        String type = "j17-" + UUID.randomUUID();
        String id = storeReport(type, "a;b\n");
        // The creation entry names "SchedulerName", the name passed to create in storeReport. The
        // entries are written later, so each one is awaited before it is asserted.
        waitFor(() -> journalled("Create report", "Report created for SchedulerName", start));
        assertTrue(journalled("Create report", "Report created for SchedulerName", start));

        ExportsPanel panel = new ExportsPanel();
        panel.reload();
        select(panel, id);
        download(panel);
        String sql = "SELECT username FROM reports_download WHERE report_id = ?";
        waitFor(() -> !jdbc.queryForList(sql, String.class, id).isEmpty());
        // The download is recorded under the signed-in user's login.
        assertEquals("admin", jdbc.queryForObject(sql, String.class, id), "the download is recorded for its user");
        waitFor(() -> journalled("Download report", "User download report", start));
        assertTrue(journalled("Download report", "User download report", start));

        // Selects the row again before deleting, because select always clears the grid's selection
        // first.
        select(panel, id);
        button(panel, "export.panel.removeButtonCaption").click();
        waitFor(() -> journalled("Delete report", "User delete report", start));
        assertTrue(journalled("Delete report", "User delete report", start));
    }

    /** A finished CSV report of the signed-in user, stored as an export worker stores it. */
    private static String storeReport(String typeFilter, String csv) throws Exception {
        ExportMetadataRepository repository = ExportMetadataRepository.getInstance();
        SchedulerFilterParams filter = new SchedulerFilterParams();
        filter.setType(typeFilter);
        // The report starts in INITIALIZING under the current user's id, together with the filter,
        // the name, the language key and the csv format.
        String id = repository.create(CurrentUser.get().getId(), ExportStatus.State.INITIALIZING, filter,
                "SchedulerName", "scheduler.view", "csv", false).getId();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(csv.getBytes(StandardCharsets.UTF_8));
        // The repository takes a numeric id, so the string id returned by create is parsed.
        repository.uploadFileToDatabase(Integer.parseInt(id), file);
        // Marks the report finished with the current time, and only then does it behave as a
        // finished, downloadable report.
        repository.finish(id, new Date(), ExportStatus.State.FINISHED);
        return id;
    }

    private static java.util.stream.Stream<ExportBeanItem> rows(ExportsPanel panel) {
        // The grid's item ids are cast to ExportBeanItem; any other item type would throw
        // ClassCastException.
        return panel.getGrid().getContainerDataSource().getItemIds().stream().map(ExportBeanItem.class::cast);
    }

    private static void select(ExportsPanel panel, String id) {
        // Clearing the selection first leaves exactly one selected row, and orElseThrow fails the
        // test if the report is not listed.
        panel.getGrid().deselectAll();
        panel.getGrid().select(rows(panel).filter(r -> r.getId().equals(id)).findFirst().orElseThrow());
    }

    /** What the browser receives from the download button. */
    private static String download(ExportsPanel panel) throws Exception {
        Button button = button(panel, "button.export");
        // The export button must be enabled once a row is selected, before its downloader is read.
        assertTrue(button.isEnabled());
        // The button's first extension is taken as the ExportDownloader that serves the file.
        ExportDownloader downloader = (ExportDownloader) button.getExtensions().iterator().next();
        StreamResource resource = (StreamResource) downloader.getFileDownloadResource();
        // Reads the whole stream the resource would send and decodes it as UTF-8.
        return new String(resource.getStreamSource().getStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private boolean journalled(String action, String message, Timestamp since) {
        // Counts the eventlog entries of login admin with this action and message at or after the
        // given time, and is true if there is at least one.
        return jdbc.queryForObject("SELECT COUNT(*) FROM eventlog WHERE login = 'admin' AND action = ? AND message = ? AND date >= ?",
                Integer.class, action, message, since) > 0;
    }
}
