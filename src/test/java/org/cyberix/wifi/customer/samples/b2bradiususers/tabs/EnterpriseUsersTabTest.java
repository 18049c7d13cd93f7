/*
 * Exercises the Enterprise user dialog of the tab through its component ids. Each test signs in,
 * opens the add dialog, fills fields by DomId and clicks confirm, then checks either the shown
 * grid, keyed by login, or the component error left on a field when the dialog refuses. The
 * certificate test reopens a saved user by clicking its login and pulls the client certificate out
 * of the zip behind the dialog's download button. It then compares subject, validity and serial
 * number across an edit.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextField;

/**
 * An Enterprise user is added, listed, edited and deleted in the B2B users tab, and gets a TLS
 * certificate that is issued anew when its subject changes; an empty login and a password against the operator's
 * policy are refused.
 */
class EnterpriseUsersTabTest extends B2BUi {

    @Test
    void addEditDeleteEnterpriseUser() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        // A suffix from 0 to 99999 keeps the login new on each run; every user in these tests is
        // named this way.
        String login = "j15ent" + System.nanoTime() % 100000;

        // Buttons are found by their localized caption, so the lookup follows the active language.
        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "first@example.com");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("first@example.com", rows(grid).get(login).getItemProperty("email").getValue());

        // Clicking the login opens the same dialog for editing, filled from the saved user.
        clickLogin(grid, login);
        assertEquals(login, ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId())).getValue());
        // The signed-in admin is recorded as the creator, so its display name is expected in this
        // field.
        assertEquals("Administrator", ((TextField) inWindow(DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId())).getValue(),
                "the operator who created the user");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "second@example.com");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertEquals("second@example.com", rows(grid).get(login).getItemProperty("email").getValue());

        // Delete acts on the grid selection and needs the confirmation dialog before the row
        // disappears.
        select(grid, login);
        shownButton(tab, Msg.getMessage("view.button.delete.title")).click();
        confirm();
        assertFalse(rows(grid).containsKey(login));
    }

    @Test
    void emptyLoginIsRefused() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        // A refused confirm leaves the window open, so the field can still be found and its error
        // read.
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId())).getComponentError(),
                "the dialog stays open with the login marked");
        assertFalse(rows(findShown(tab, RadiusUsersGrid.class)).containsKey(""));
    }

    @Test
    void passwordPolicyIsEnforced() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        String login = "j15pwd" + System.nanoTime() % 100000;
        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        // A password that is too short and one with Cyrillic letters are both refused; since the
        // dialog stays open, the same window is refilled on each pass.
        for (String bad : new String[] {"abc", "пароль123"}) {
            fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, bad);
            ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
            assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).getComponentError(), bad);
        }
        assertFalse(rows(findShown(tab, RadiusUsersGrid.class)).containsKey(login));

        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_GEN_PASSWORD.getId())).click();
        // The value is read back from the field that the generate button filled; confirming with
        // it must pass the same policy that refused the two above.
        String generated = ((TextField) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).getValue();
        assertTrue(generated.length() >= 4, generated);
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertTrue(rows(findShown(tab, RadiusUsersGrid.class)).containsKey(login), "a generated password passes the policy");
    }

    @Test
    void tlsCertificateIsIssuedAndReissuedWhenItsSubjectChanges() throws Exception {
        signInAdmin();
        EnterpriseUsersTab tab = new EnterpriseUsersTab();
        RadiusUsersGrid grid = findShown(tab, RadiusUsersGrid.class);
        String login = "j15tls" + System.nanoTime() % 100000;
        shownButton(tab, Msg.getMessage("view.button.add.title")).click();
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN, login);
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((DomainOrSsidWidget) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId())).setSsidDomainValue("root");
        ((CheckBox) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_GEN_CERT.getId())).setValue(true);
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        // With the certificate box ticked, a confirm without subject fields is refused and the
        // organization field is marked, keeping the dialog open for them.
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_ORGANIZATION.getId())).getComponentError(),
                "a certificate needs its subject fields");
        // The subject fields go into the still open dialog; the next confirm saves the user and
        // issues the certificate.
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "first@example.com");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_ORGANIZATION, "Acme");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_DIVISION, "Lab");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_COUNTRY, "RU");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_STATE, "Novosibirsk oblast");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_LOCATION, "Novosibirsk");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();

        clickLogin(grid, login);
        X509Certificate first = downloadedCertificate();
        String subject = first.getSubjectX500Principal().toString();
        // The common name is the login and domain joined by @, and the email and organization go
        // into the subject as well.
        assertTrue(subject.contains("CN=" + login + "@root") && subject.contains("first@example.com") && subject.contains("O=Acme"), subject);
        // toDays truncates: a certificate issued moments ago for 3650 days has just under 3650
        // days left, so toDays gives 3649 and adding 1 gives 3650.
        assertEquals(3650, Duration.between(Instant.now(), first.getNotAfter().toInstant()).toDays() + 1);

        // Changing the email changes the subject, which calls for a new certificate and so for the
        // password again.
        fill(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL, "second@example.com");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        assertNotNull(((AbstractComponent) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId())).getComponentError(),
                "a new certificate needs the password entered again");
        fill(DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD, "Secret-123");
        ((Button) inWindow(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId())).click();
        clickLogin(grid, login);
        X509Certificate second = downloadedCertificate();
        assertTrue(second.getSubjectX500Principal().toString().contains("second@example.com"), "a new email gives a new certificate");
        // A new serial number shows that the certificate was issued again, not just relabelled.
        assertNotEquals(first.getSerialNumber(), second.getSerialNumber());
    }

    /** The client certificate of the zip that the open dialog's download button gives. */
    private static X509Certificate downloadedCertificate() throws Exception {
        // The button is matched by its localized caption; the user's dialog must already be open.
        Button download = find(Button.class, b -> Msg.getMessage("user.certificate.dialog.download").equals(b.getCaption()));
        assertTrue(download.isVisible(), "a user with a certificate can download it");
        // The download is served by the button's first extension, a FileDownloader whose resource
        // yields the zip stream.
        FileDownloader downloader = (FileDownloader) download.getExtensions().iterator().next();
        try (ZipInputStream zip = new ZipInputStream(((StreamResource) downloader.getFileDownloadResource()).getStream().getStream())) {
            // Entries are walked until client.crt; the factory then reads the certificate from the
            // zip stream, which is positioned at that entry's data.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if ("client.crt".equals(e.getName())) {
                    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(zip);
                }
            }
        }
        // Reached only when the zip ends without a client.crt entry.
        throw new AssertionError("no client.crt in the zip");
    }

    /**
     * Sets a text field of the open dialog by its DomId.
     */
    private static void fill(DomId id, String value) {
        ((TextField) inWindow(id.getId())).setValue(value);
    }
}
