/*
 * Drives the system-user panel through adding, editing, notifying and deleting operators, checking
 * the results through ClientDataService and the mail Outbox. Before each test, system users left
 * by other tests are deleted, the "snmp.enabled" setting is turned on and a fresh panel is built
 * and loaded. After each test the setting is turned off again. fillNewUser leaves the add dialog
 * open, so each test decides when to press OK. delete reloads the grid, selects the row by login
 * and confirms. mailTo polls the Outbox, because mail may arrive after the click returns.
 */
package org.cyberix.wifi.customer.samples.admin;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import java.util.stream.Collectors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.domains.DomainTreeDataService;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.component.field.RoleField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextArea;

/**
 * A new system user is refused with a bad phone number, then saved with
 * its role and domain; with e-mail notifications on, it gets the account mail with a one-time
 * password link, and a notification sent to its domain (none chosen is refused); then it is deleted.
 */
class AdminClientPanelTest extends AppTestBase {

    private AdminClientPanel panel;

    @BeforeEach
    void open() throws Exception {
        signInAdmin();
        // DEMO allows five system users: those that other tests of this run left go first.
        List<String> others = CurrentUserPort.get().getAuthUserList(null, false, null, 1000, 0, null, null)
                .getResponse().getAttr().stream().map(NbiAuthUser::getUser)
                .filter(u -> !u.equals("admin") && !u.equals("softwlc_service")).collect(Collectors.toList());
        // The delete call is made only when someone is left, so an empty list is never sent.
        if (!others.isEmpty()) {
            CurrentUserPort.get().deleteAuthUser(others);
        }
        // The setting is switched on before the panel is built, so the new panel is created with
        // it on.
        App.getInstance().getSettings().set("snmp.enabled", "true");
        panel = new AdminClientPanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
    }

    @AfterEach
    void mailOff() {
        // The setting is switched back off after every test, so later tests start with it off.
        App.getInstance().getSettings().set("snmp.enabled", "false");
    }

    /**
     * The value goes in through the widget's setValueFromNbiAttr, the same path as a stored
     * attribute being loaded into the form.
     */
    private void type(String attr, String value) {
        NbiAttr a = new NbiAttr();
        a.setName(attr);
        a.setValue(value);
        panel.widgets.get(attr).setValueFromNbiAttr(a);
    }

    /** The mail with the subject sent to the address, waited for: the bus may send it on its own thread. */
    private static Optional<Outbox.Email> mailTo(String address, String subject) throws InterruptedException {
        // The loop polls 50 times with 100 ms sleeps, about five seconds, and returns empty if the
        // mail never shows up.
        for (int i = 0; i < 50; i++) {
            Optional<Outbox.Email> mail = Outbox.get().emails().stream()
                    .filter(e -> e.address().equals(address) && e.subject().equals(subject)).findFirst();
            if (mail.isPresent()) {
                return mail;
            }
            Thread.sleep(100);
        }
        return Optional.empty();
    }

    /** Fills the add dialog for a user of the domain; the dialog is left open for OK. */
    private void fillNewUser(String login, String domain, String phone) {
        // The click builds the dialog, and the field and role lookups below depend on that dialog
        // existing.
        panel.newUserButton.click();
        panel.nameField.setValue(login);
        type("Cleartext-Password", "secret-1");
        type("Operator-Family", "Petrov");
        type("Operator-Name", "Ivan");
        type("Operator-Phone", phone);
        type("Operator-Email", login + "@example.com");
        type("Cyberix-Domain", domain);
        ((RoleField) byId(panel.dialog, DomId.EDIT_ADMIN_USER_DIALOG_ROLE.getId())).selectRole("superusers");
    }

    private void delete(String login) {
        ClientGrid grid = find(panel, ClientGrid.class);
        // The grid is reloaded first so that it holds the row just added; orElseThrow fails the
        // test if the login is missing.
        panel.reload();
        List<UserInfo> rows = grid.getContainer().getItemIds();
        grid.select(rows.stream().filter(u -> u.getLogin().equals(login)).findFirst().orElseThrow());
        panel.deleteButton.click();
        confirm();
    }

    @Test
    void systemUserIsAddedMailedAndDeleted() throws Exception {
        String login = "op" + System.nanoTime();
        // "call me" is not a phone number. OK must leave the dialog attached, and no user may
        // exist, so getClientByName throws.
        fillNewUser(login, "root", "call me");
        panel.dialog.getOkButton().click();
        assertTrue(panel.dialog.isAttached());
        assertThrows(CyberixException.class, () -> ClientDataService.getInstance().getClientByName(login));

        // Once the phone is valid, the same open dialog saves and closes.
        type("Operator-Phone", "79123456789");
        panel.dialog.getOkButton().click();
        assertFalse(panel.dialog.isAttached());
        UserInfo saved = ClientDataService.getInstance().getClientByName(login);
        assertEquals(login + "@example.com", saved.getEmail());
        assertEquals("superusers", saved.getRole());

        Outbox.Email mail = mailTo(login + "@example.com", "Your Wi-Fi cabinet account").orElseThrow();
        // The mail must name the login and carry the path of the one-time password link; on
        // failure, the body is shown.
        assertTrue(mail.body().contains(login) && mail.body().contains("/wifi-cab/getPassword/"), mail.body());

        delete(login);
        assertThrows(CyberixException.class, () -> ClientDataService.getInstance().getClientByName(login));
    }

    @Test
    void userOfHisRolesDomainIsEditedTwice() throws Exception {
        String login = "op" + System.nanoTime();
        fillNewUser(login, "root", "79123456789");
        panel.dialog.getOkButton().click();
        ClientGrid grid = find(panel, ClientGrid.class);
        // Each pass reloads and selects the row afresh, so the second edit starts from what the
        // first one saved; the dialog must close both times.
        for (int i = 1; i <= 2; i++) {
            panel.reload();
            grid.select(grid.getContainer().getItemIds().stream().filter(u -> u.getLogin().equals(login)).findFirst().orElseThrow());
            panel.editButton.click();
            panel.dialog.getOkButton().click();
            assertFalse(panel.dialog.isAttached(), "edit " + i);
        }
        delete(login);
    }

    @Test
    void notificationGoesToTheSystemUsersOfTheChosenDomain() throws Exception {
        // The substring before the first dot is the new label under "root". DomainListTask
        // refreshes the domain cache, so FullDomainsCached can find the domain further down.
        String domain = "n" + System.nanoTime() + ".root";
        DomainTreeDataService.getInstance().addDomain("root", domain.substring(0, domain.indexOf('.')), "", Map.of());
        new DomainListTask().run();
        String login = "op" + System.nanoTime();
        fillNewUser(login, domain, "79123456789");
        panel.dialog.getOkButton().click();

        ((Button) byId(panel, DomId.BUTTON_SEND.getId())).click();
        SendNotificationDialog dialog = window(SendNotificationDialog.class);
        // With the checkbox off and no domain chosen, OK is refused and the dialog stays open.
        find(dialog, CheckBox.class).setValue(false);
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());

        find(dialog, DomainWidget.class).setSingleValue(FullDomainsCached.get().getDomain(domain));
        find(dialog, TextArea.class).setValue("Maintenance tonight");
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        // The subject is read from the "b2b.subject" setting, so the test follows whatever that
        // setting holds.
        Outbox.Email mail = mailTo(login + "@example.com", App.getInstance().getSettings().get("b2b.subject")).orElseThrow();
        assertEquals("Maintenance tonight", mail.body());

        delete(login);
        // The user is deleted before its domain.
        DomainTreeDataService.getInstance().deleteDomain(domain);
    }
}
