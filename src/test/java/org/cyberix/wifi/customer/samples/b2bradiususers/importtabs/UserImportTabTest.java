/*
 * Drives the tab's import the way a browser upload does: UTF-8 text is fed through the upload
 * start, receive and success callbacks, then the notification captions and the rows of the shown
 * grid are read. The cases are a good file, a file starting with a byte order mark, a file with a
 * bad login in its third row, a row with too few fields and a file with the wrong extension.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.importtabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.EnterpriseUsersTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.UserColumnName;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.v7.data.Item;

/** A semicolon CSV of Enterprise users is imported; bad rows stop the import with their line, a wrong file is refused. */
class UserImportTabTest extends B2BUi {

    /** The header row with the column captions of the signed-in user's language. */
    private static String header() {
        // Captions come from the column names, so the header matches the active language; the
        // order is login, domain, email, MAC list.
        return String.join(";", UserColumnName.username.getColumn(), UserColumnName.userdomain.getColumn(),
                UserColumnName.email.getColumn(), UserColumnName.macList.getColumn());
    }

    @Test
    void importsUsersFromCsv() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        String n = String.valueOf(System.nanoTime() % 100000);
        // Two rows, one with a MAC and one with an empty last field, so the expected count is 2.
        String csv = header() + "\nj15imp" + n + "a;root;a@example.com;00:1A:2B:3C:4D:10\nj15imp" + n + "b;root;b@example.com;\n";

        String message = upload(tab, "users.csv", csv);
        assertTrue(message.contains(Msg.getMessage("view.accesslist.import.count", 2)), message);
        Map<String, Item> rows = rows(findShown(tab, RadiusUsersGrid.class));
        assertEquals("a@example.com", rows.get("j15imp" + n + "a").getItemProperty("email").getValue());
        assertTrue(rows.containsKey("j15imp" + n + "b"));
    }

    @Test
    void importsCsvSavedWithAByteOrderMark() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        String n = String.valueOf(System.nanoTime() % 100000);

        // The mark is prepended as a character; UTF-8 turns it into three bytes in front of the
        // header, and these must not spoil the first caption.
        String message = upload(tab, "users.csv", "\uFEFF" + header() + "\nj15bom" + n + ";root;;\n");
        assertTrue(message.contains(Msg.getMessage("view.accesslist.import.count", 1)), message);
        assertTrue(rows(findShown(tab, RadiusUsersGrid.class)).containsKey("j15bom" + n));
    }

    @Test
    void badRowsAndFilesAreReported() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        String n = String.valueOf(System.nanoTime() % 100000);

        // Counting the header as row 1, row 2 imports and row 3 fails on the space and exclamation
        // mark in its login. Row 4 is never reached, so the message names row 3 and ends with ":
        // 3".
        String message = upload(tab, "users.csv", header() + "\nj15ok" + n + ";root;;\nbad login!;root;;\nj15late" + n + ";root;;\n");
        assertTrue(message.contains(Msg.getMessage("view.accesslist.import.count", 1)), message);
        assertTrue(message.contains(Msg.getMessage("view.users.error.namespec")), message);
        assertTrue(message.lines().anyMatch(line -> line.endsWith(": 3")), "the failing line is named: " + message);
        Map<String, Item> rows = rows(findShown(tab, RadiusUsersGrid.class));
        assertTrue(rows.containsKey("j15ok" + n));
        assertFalse(rows.containsKey("j15late" + n), "the import stops at the bad row");

        // Two fields against a four-column header give the field count error.
        assertTrue(upload(tab, "users.csv", header() + "\nj15short" + n + ";root\n").contains(Msg.getMessage("view.accesslist.import.counterror")));
        // The same content under a .txt name is refused on the extension alone, and the grid check
        // after it shows the row was not added.
        assertTrue(upload(tab, "users.txt", header() + "\nj15txt" + n + ";root;;\n").contains(Msg.getMessage("view.accesslist.import.error.extension")));
        assertFalse(rows(findShown(tab, RadiusUsersGrid.class)).containsKey("j15txt" + n));
    }

    /** Uploads the file as the browser's upload does; the text of the notification that follows. */
    private static String upload(UserImportTab tab, String fileName, String content) throws Exception {
        // Notifications left from an earlier upload are removed first, so the returned text
        // belongs to this upload only. They are collected into a list before removal so the
        // extensions are not changed while being streamed.
        UI.getCurrent().getExtensions().stream().filter(Notification.class::isInstance).collect(Collectors.toList())
                .forEach(UI.getCurrent()::removeExtension);
        Upload upload = findShown(tab, Upload.class);
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        // The calls follow the upload lifecycle in order: started, then the receiver's output
        // stream gets the bytes, then succeeded, after which the notification is read.
        tab.uploadStarted(new Upload.StartedEvent(upload, fileName, "text/csv", bytes.length));
        tab.receiveUpload(fileName, "text/csv").write(bytes);
        tab.uploadSucceeded(new Upload.SucceededEvent(upload, fileName, "text/csv", bytes.length));
        return UI.getCurrent().getExtensions().stream().filter(Notification.class::isInstance).map(e -> ((Notification) e).getCaption())
                .collect(Collectors.joining("\n"));
    }
}
