/*
 * Drives the start page's Notifications panel. A notification is provoked, and the test waits
 * until the collector has it through NotificationCollectorTest.collected. The panel is then
 * reloaded, and the grid row, the detail dialog and the CSV export are checked for it. Other tests
 * check the formatted message of a failed service port and that a column width survives
 * navigation.
 */
package org.cyberix.wifi.customer.samples.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.GetNbiPortFailedException;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.views.ClientStartView;
import org.junit.jupiter.api.Test;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;

/**
 * The start page's Notifications tab (a superuser's) lists the collected notifications,
 * shows one in detail and exports the list as CSV.
 */
class NotificationPanelTest extends AppTestBase {

    @Test
    void listsShowsAndExportsTheNotifications() throws Exception {
        Date mark = new Date();
        openUi();
        // The failure is provoked before signing in, since only a session without a user posts
        // CURRENT_USER_NOT_FOUND; signing in afterwards gives the admin access to the panel.
        assertThrows(CyberixException.class, () -> NbiDataStatisticService.getInstance().getApSummary(null));
        signIn("admin", "admin");
        // The bus delivers asynchronously, so without this wait the reload below could miss the
        // row.
        assertNotNull(NotificationCollectorTest.collected(mark, NotificationType.CURRENT_USER_NOT_FOUND));

        NotificationPanel panel = find(new ClientStartView(), NotificationPanel.class);
        ((Button) byId(panel, DomId.BUTTON_RELOAD.getId())).click();
        Grid grid = find(panel, Grid.class);
        // Rows are matched by label and by a date at or after the mark, which skips older
        // notifications of the same type.
        Object row = grid.getContainerDataSource().getItemIds().stream().filter(id -> {
            Item item = grid.getContainerDataSource().getItem(id);
            return NotificationType.CURRENT_USER_NOT_FOUND.getLabel().equals(item.getItemProperty("label").getValue())
                    && !((Date) item.getItemProperty("date").getValue()).before(mark);
        }).findFirst().orElse(null);
        assertNotNull(row, "a row for the lost session user");

        // The More button works on the selected row, so the row is selected first.
        grid.select(row);
        ((Button) byId(panel, DomId.BUTTON_MORE.getId())).click();
        // The dialog is taken as the first open window; its label holds HTML, hence the ">4<" cell
        // check below.
        String details = ((Label) byId(UI.getCurrent().getWindows().iterator().next(), DomId.EVENT_LOG_DIALOG_LABEL.getId())).getValue();
        assertTrue(details.contains(NotificationType.CURRENT_USER_NOT_FOUND.getLabel()) && details.contains(">4<")
                && details.contains(NotificationType.CURRENT_USER_NOT_FOUND.getMsg()), details);

        Button export = byId(panel, DomId.BUTTON_EXPORT.getId());
        // The export button's first extension is expected to be the FileDownloader; reading the
        // stream builds the CSV on the spot.
        StreamResource csv = (StreamResource) ((FileDownloader) export.getExtensions().iterator().next()).getFileDownloadResource();
        String text;
        try (InputStream in = csv.getStreamSource().getStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fields are separated by ";", so label, 4 and message must appear as adjacent fields of
        // one row.
        assertTrue(text.contains(";" + NotificationType.CURRENT_USER_NOT_FOUND.getLabel() + ";4;"
                + NotificationType.CURRENT_USER_NOT_FOUND.getMsg() + ";"), text);
    }

    /** The message of a failed service port names the service login, then the file to check and the error. */
    @Test
    void formatsTheMessageWithTheUserName() throws Exception {
        Date mark = new Date();
        signIn("admin", "admin");
        // systemAction takes the service user's path, so the same exception is posted as
        // SERVICE_USER_AUTH_FAILED rather than CURRENT_USER_AUTH_FAILED.
        assertThrows(GetNbiPortFailedException.class, () -> DataService.<NbiResponse>systemAction(() -> {
            throw new GetNbiPortFailedException("Authentication failed");
        }));
        assertNotNull(NotificationCollectorTest.collected(mark, NotificationType.SERVICE_USER_AUTH_FAILED));

        NotificationPanel panel = find(new ClientStartView(), NotificationPanel.class);
        ((Button) byId(panel, DomId.BUTTON_RELOAD.getId())).click();
        Grid grid = find(panel, Grid.class);
        Object message = grid.getContainerDataSource().getItemIds().stream().map(grid.getContainerDataSource()::getItem)
                .filter(item -> NotificationType.SERVICE_USER_AUTH_FAILED.getLabel().equals(item.getItemProperty("label").getValue()))
                .map(item -> item.getItemProperty("message").getValue()).findFirst().orElse(null);
        // The exception's own message is appended after " Error: ".
        assertEquals("Service NBI user 'softwlc_service' not authenticated. Check out system.xml, please."
                + " Error: Authentication failed", message);
    }

    /** A widened column keeps its width after going to another menu entry and back, as in the event log. */
    @Test
    void keepsAWidenedColumnsWidth() throws Exception {
        signInOnMainUi("admin", "admin");
        // 321 is an arbitrary width; opening the event log and reopening the start tab must give a
        // grid with the same width.
        find(EventLogPanelTest.open(TabManType.clientStart.name(), NotificationPanel.class), Grid.class)
                .getColumn("label").setWidth(321);
        UI.getCurrent().getNavigator().navigateTo(TabManType.eventlog.name());

        Grid grid = find(EventLogPanelTest.open(TabManType.clientStart.name(), NotificationPanel.class), Grid.class);
        assertEquals(321., grid.getColumn("label").getWidth());
    }
}
