/*
 * Drives the role administration panel as the signed-in admin and checks what reaches
 * RoleDataService, then signs in as a user of a custom role to check what that role may read and
 * write. Each test starts from open(), which signs the admin in, mounts a fresh panel as the
 * content of the current UI and reloads it. Sub-dialogs are reached by clicking captioned buttons
 * in the panel's role dialog and then looking up the window that opened. Role and login names
 * carry System.nanoTime(), so each run saves under a fresh name and finds the role by that name.
 */
package org.cyberix.wifi.customer.samples.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.domains.DomainTreePanel;
import org.cyberix.wifi.customer.samples.views.SettingsView;
import org.cyberix.wifi.customer.component.CyberixCrudCmd;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

/**
 * A new role (an empty name is refused) gets tab rights, a subset of NBI methods and a
 * password length; the role shows them again when edited, and is deleted. A user of a role sees
 * only the tabs it may read, and may change only what it may write.
 */
class AdminRolePanelTest extends AppTestBase {

    @Autowired
    private TemplatedSmsConfiguration templatedSms;

    private AdminRolePanel panel;

    @BeforeEach
    void open() throws Exception {
        signInAdmin();
        panel = new AdminRolePanel();
        // Mounting the panel as UI content before reload attaches it, so the dialogs it opens
        // become windows of the current UI, where window(...) looks for them.
        UI.getCurrent().setContent(panel);
        panel.reload();
    }

    /** Opens the role dialog's sub-dialog of the button and returns it. */
    private SimpleDialog<?> open(String captionKey) {
        // The button is looked up by caption key inside panel.dialog only, and the returned window
        // is whichever SimpleDialog window(...) finds after the click.
        button(panel.dialog, captionKey).click();
        return window(SimpleDialog.class);
    }

    private static CheckBox checkBox(Component root, String caption) {
        // Matches the caption exactly; orElseThrow fails the test with NoSuchElementException when
        // no checkbox carries that caption.
        return findAll(root, CheckBox.class).stream().filter(c -> caption.equals(c.getCaption())).findFirst().orElseThrow();
    }

    private static GuiTabAccessAttrWidget tab(SimpleDialog<?> dialog, TabManId id) {
        // Matches on the widget's component id, which must equal the TabManId's id string, not its
        // label.
        return findAll(dialog, GuiTabAccessAttrWidget.class).stream()
                .filter(w -> id.getId().equals(w.getId())).findFirst().orElseThrow();
    }

    private Role role(String name) throws Exception {
        return RoleDataService.getInstance().getRole(name).unwrap().orElseThrow();
    }

    @Test
    void roleIsSavedWithTabRightsNbiMethodsAndPasswordLengthAndDeleted() throws Exception {
        panel.newUserButton.click();
        // Clicking OK while the name field is still empty leaves the dialog attached, which is how
        // the refusal of an empty name shows.
        panel.dialog.getOkButton().click();
        assertTrue(panel.dialog.isAttached());

        String name = "role" + System.nanoTime();
        panel.nameField.setValue(name);
        NbiAttr domain = new NbiAttr();
        domain.setName("Cyberix-Domain");
        domain.setValue("root");
        // The domain is set through the widgets map, keyed by the attribute name, because the role
        // is not saved without it.
        panel.widgets.get("Cyberix-Domain").setValueFromNbiAttr(domain);

        SimpleDialog<?> tabs = open("role.edit.gui_tab.button.title");
        tab(tabs, TabManId.domainTree).getAccessField().setValue(GuiAccessType.READ_ONLY.getNumber());
        tabs.getOkButton().click();

        SimpleDialog<?> methods = open("role.edit.nbi_tab.button.title");
        checkBox(methods, Msg.getMessage("role.edit.nbi_dialog.selectAll.name")).setValue(false);
        checkBox(methods, "retrieveDomain").setValue(true);
        methods.getOkButton().click();

        SimpleDialog<?> passwords = open("role.edit.passGen_tab.button.title");
        find(passwords, TextField.class).setValue("12");
        passwords.getOkButton().click();

        panel.dialog.getOkButton().click();
        // A detached dialog means the save passed validation and the role now exists.
        assertFalse(panel.dialog.isAttached());
        List<NbiAttr> saved = role(name).getAttrList();
        // The failure message, built only when the assertion fails, lists every saved attribute as
        // name, operator and value run together.
        assertTrue(saved.stream().anyMatch(a -> a.getName().equals(TabManId.domainTree.getId()) && a.getValue().equals("1")), () -> saved.stream().map(a -> a.getName() + a.getOper() + a.getValue()).toList().toString());
        assertTrue(saved.stream().anyMatch(a -> a.getName().equals("Cyberix-NBI-Method-Allowed") && a.getValue().equals("retrieveDomain")), () -> saved.stream().map(a -> a.getName() + a.getOper() + a.getValue()).toList().toString());
        assertTrue(saved.stream().anyMatch(a -> a.getName().equals("Cyberix-User-Wi-Fi-Password-Length") && a.getValue().equals("12")), () -> saved.stream().map(a -> a.getName() + a.getOper() + a.getValue()).toList().toString());

        // Reopening the saved role in EDIT mode must load the READ_ONLY tab right back into its
        // widget.
        panel.editRole(role(name), CyberixCrudCmd.EDIT);
        assertEquals(GuiAccessType.READ_ONLY, tab(open("role.edit.gui_tab.button.title"), TabManId.domainTree).getValue());

        // Both the tab sub-dialog and the role dialog are closed before deleteUser, whose
        // confirmation confirm() then answers.
        window(SimpleDialog.class).close();
        panel.dialog.close();
        panel.deleteUser(List.of(role(name)));
        confirm();
        assertTrue(RoleDataService.getInstance().getRole(name).isErr());
    }

    /** The NBI methods chosen in one user's dialog are kept when another user opens the dialog meanwhile. */
    @Test
    void nbiMethodsChosenAreKeptWhenAnotherUserOpensTheDialog() throws Exception {
        panel.newUserButton.click();
        SimpleDialog<?> methods = open("role.edit.nbi_tab.button.title");
        checkBox(methods, Msg.getMessage("role.edit.nbi_dialog.selectAll.name")).setValue(false);
        checkBox(methods, "retrieveDomain").setValue(true);
        new AllowedNbiMethodsDialog("", new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        methods.getOkButton().click();

        methods = open("role.edit.nbi_tab.button.title");
        assertEquals(false, checkBox(methods, Msg.getMessage("role.edit.nbi_dialog.selectAll.name")).getValue());
    }

    @Test
    void theDomainsTreeAndTheSystemUsersHaveARightEach() throws Exception {
        panel.newUserButton.click();
        SimpleDialog<?> tabs = open("role.edit.gui_tab.button.title");
        // The two widgets' names must equal the labels of domainTree and authUser, in that order.
        assertEquals(List.of(TabManId.domainTree.getLabel(), TabManId.authUser.getLabel()),
                List.of(tab(tabs, TabManId.domainTree).getName(), tab(tabs, TabManId.authUser).getName()));
    }

    @Test
    void aListOfTheTenDigitsIsKeptAsDigitsOnly() throws Exception {
        panel.newUserButton.click();
        String name = "role" + System.nanoTime();
        panel.nameField.setValue(name);
        NbiAttr domain = new NbiAttr();
        domain.setName("Cyberix-Domain");
        domain.setValue("root");
        panel.widgets.get("Cyberix-Domain").setValueFromNbiAttr(domain);

        SimpleDialog<?> passwords = open("role.edit.passGen_tab.button.title");
        // All ten digits typed into the TextArea are shown as PasswordGenDialog.DIGITS_REGEX on
        // reopening and saved as Cyberix-User-Wi-Fi-Password-Digit-Only = 1.
        find(passwords, TextArea.class).setValue("9876543210");
        passwords.getOkButton().click();
        SimpleDialog<?> reopened = open("role.edit.passGen_tab.button.title");
        assertEquals(PasswordGenDialog.DIGITS_REGEX, find(reopened, TextArea.class).getValue());
        reopened.getOkButton().click();

        panel.dialog.getOkButton().click();
        List<NbiAttr> saved = role(name).getAttrList();
        panel.deleteUser(List.of(role(name)));
        confirm();
        assertTrue(saved.stream().anyMatch(a -> a.getName().equals("Cyberix-User-Wi-Fi-Password-Digit-Only") && a.getValue().equals("1")), () -> saved.stream().map(a -> a.getName() + a.getOper() + a.getValue()).toList().toString());
    }

    /**
     * Builds an attribute with the "=" operator, as createAuthRole and createAuthUser take them.
     */
    private static NbiAttr attr(String name, String value) {
        NbiAttr a = new NbiAttr();
        a.setName(name);
        a.setOper("=");
        a.setValue(value);
        return a;
    }

    @Test
    void rightsOfTheRoleDecideWhatAUserSeesAndMayChange() throws Exception {
        String role = "viewer" + System.nanoTime();
        String login = "op" + System.nanoTime();
        CurrentUserPort.get().createAuthRole(role, List.of(attr("Cyberix-Domain", "root"),
                attr(TabManId.settings.getId(), "1"), attr(TabManId.domainTree.getId(), "1")));
        CurrentUserPort.get().createAuthUser(login, role, List.of(attr("Cleartext-Password", "secret-1"),
                attr("Cyberix-Domain", "root")));
        try {
            signInAdmin(login, "secret-1");
            UserInfo user = CurrentUser.get();
            assertTrue(user.isRead(TabManId.domainTree));
            assertFalse(user.isWrite(TabManId.domainTree));
            assertFalse(user.isRead(TabManId.authRole));

            SettingsView settings = new SettingsView(templatedSms);
            // A SettingsView built while this user is signed in holds only the domain tree tab,
            // since settings and domainTree are the only rights granted.
            assertEquals(List.of(DomainTreePanel.class), settings.getTabs().stream().map(Object::getClass).toList());
            DomainTreePanel tree = (DomainTreePanel) settings.getTabs().get(0);
            tree.reload();
            // With read but no write right, the tree's add button is disabled after reload.
            assertFalse(byId(tree, DomId.BUTTON_ADD.getId()).isEnabled());
        } finally {
            // The admin signs back in before cleanup, so the user and role are deleted under admin
            // rights even when an assertion above failed.
            signInAdmin();
            CurrentUserPort.get().deleteAuthUser(List.of(login));
            CurrentUserPort.get().deleteAuthRole(List.of(role));
        }
    }
}
