package org.cyberix.wifi.customer.samples.notification;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Predicate;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.views.ClientStartView;
import org.junit.jupiter.api.Test;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;

/**
 * 6.1.3: the start page's Notifications tab (a superuser's) lists the collected notifications,
 * shows one in detail and exports the list as CSV.
 */
class NotificationPanelTest extends AppTestBase {

    @Test
    void listsShowsAndExportsTheNotifications() throws Exception {
        Date mark = new Date();
        openUi();
        assertThrows(CyberixException.class, () -> NbiDataStatisticService.getInstance().getApSummary(null));
        signIn("admin", "admin");
        assertNotNull(NotificationCollectorTest.collected(mark, NotificationType.CURRENT_USER_NOT_FOUND));

        NotificationPanel panel = (NotificationPanel) find(new ClientStartView(), NotificationPanel.class::isInstance);
        ((Button) find(panel, c -> DomId.BUTTON_RELOAD.getId().equals(c.getId()))).click();
        Grid grid = (Grid) find(panel, Grid.class::isInstance);
        Object row = grid.getContainerDataSource().getItemIds().stream().filter(id -> {
            Item item = grid.getContainerDataSource().getItem(id);
            return NotificationType.CURRENT_USER_NOT_FOUND.getLabel().equals(item.getItemProperty("label").getValue())
                    && !((Date) item.getItemProperty("date").getValue()).before(mark);
        }).findFirst().orElse(null);
        assertNotNull(row, "a row for the lost session user");

        grid.select(row);
        ((Button) find(panel, c -> DomId.BUTTON_MORE.getId().equals(c.getId()))).click();
        String details = ((Label) find(UI.getCurrent().getWindows().iterator().next(),
                c -> DomId.EVENT_LOG_DIALOG_LABEL.getId().equals(c.getId()))).getValue();
        assertTrue(details.contains(NotificationType.CURRENT_USER_NOT_FOUND.getLabel()) && details.contains(">4<")
                && details.contains(NotificationType.CURRENT_USER_NOT_FOUND.getMsg()), details);

        Button export = (Button) find(panel, c -> DomId.BUTTON_EXPORT.getId().equals(c.getId()));
        StreamResource csv = (StreamResource) ((FileDownloader) export.getExtensions().iterator().next()).getFileDownloadResource();
        String text;
        try (InputStream in = csv.getStreamSource().getStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(text.contains(";" + NotificationType.CURRENT_USER_NOT_FOUND.getLabel() + ";4;"
                + NotificationType.CURRENT_USER_NOT_FOUND.getMsg() + ";"), text);
    }

    private static Component find(HasComponents root, Predicate<Component> test) {
        for (Component c : root) {
            if (test.test(c)) {
                return c;
            }
            if (c instanceof HasComponents container) {
                Component found = find(container, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
