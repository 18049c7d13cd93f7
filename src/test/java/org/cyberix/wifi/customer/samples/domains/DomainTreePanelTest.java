/*
 * Tests the domains tree the way an admin uses it. open signs in, turns on the shaper and SORM2
 * settings, refreshes the domain cache, builds the panel, makes it the UI content and reloads it;
 * hideColumns turns the settings off again after each test. select marks a row, click presses a
 * panel button by DomId, addChild fills and confirms the add dialog under a parent, and clickInRow
 * presses a row's button found by its tooltip. Full names are child.parent, and nanoTime keeps new
 * names unique.
 */
package org.cyberix.wifi.customer.samples.domains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientProfile;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.domains.shaper.DomainShaperDialog;
import org.cyberix.wifi.customer.samples.domains.shaper.ShaperDataService;
import org.cyberix.wifi.customer.samples.domains.shaper.ShaperEditField;
import org.cyberix.wifi.customer.samples.domains.sorm2.DomainSorm2ClientDialog;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2DataService;
import org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2ProfileItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

/**
 * The domains tree adds a child under the selected domain (an empty name is refused),
 * edits it, and deletes it with its sub-domains after the admin has seen what depends on it and
 * typed its name.
 */
class DomainTreePanelTest extends AppTestBase {

    /**
     * Both fields are set anew by open before every test.
     */
    private DomainTreePanel panel;
    private DomainsTreeTable table;

    @BeforeEach
    void open() throws Exception {
        signInAdmin();
        // The shaper and SORM2 tests press buttons in those columns' cells, so both settings are
        // set true before the panel is built.
        App.getInstance().getSettings().set(Setting.UI_SHOW_DOMAIN_SHAPER.getKey(), "true");
        App.getInstance().getSettings().set(Setting.UI_SHOW_DOMAIN_SORM2.getKey(), "true");
        // The cache is refreshed before the panel is built, so the tree starts from the current
        // domains.
        new DomainListTask().run();
        panel = new DomainTreePanel();
        UI.getCurrent().setContent(panel);
        panel.reload();
        table = find(panel, DomainsTreeTable.class);
    }

    @AfterEach
    void hideColumns() {
        App.getInstance().getSettings().set(Setting.UI_SHOW_DOMAIN_SHAPER.getKey(), "false");
        App.getInstance().getSettings().set(Setting.UI_SHOW_DOMAIN_SORM2.getKey(), "false");
    }

    /** Clicks the button of the domain's row that has the given tooltip. */
    private void clickInRow(String fullName, String description) {
        // Finds the row whose full-path column equals fullName, then checks every column of it for
        // a Button with that description. AssertionError if none matches.
        for (Object id : table.getItemIds()) {
            if (fullName.equals(table.getContainerProperty(id, table.getFullpathColTitle()).getValue())) {
                for (Object column : table.getContainerPropertyIds()) {
                    Object cell = table.getContainerProperty(id, column).getValue();
                    if (cell instanceof Button b && description.equals(b.getDescription())) {
                        b.click();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No " + description + " in the row of " + fullName);
    }

    /** A new child of the root, in the tree. */
    private String newDomain() {
        // getFirstDomain(null) is taken as the root, and its name becomes the parent.
        String root = FullDomainsCached.get().getFirstDomain(null).getName();
        String name = "t" + System.nanoTime();
        addChild(root, name);
        return name + "." + root;
    }

    /** Ticks the domain's box in the tree, as the admin does to select it. */
    private void select(String fullName) {
        // The domain is always highlighted. The name column's checkbox is ticked only when
        // getDomain reports isRoot() true for it.
        table.highlightDomain(fullName);
        if (!table.getDomain(fullName).isRoot()) {
            return;
        }
        for (Object id : table.getItemIds()) {
            if (fullName.equals(table.getContainerProperty(id, table.getFullpathColTitle()).getValue())) {
                ((CheckBox) table.getContainerProperty(id, table.getNameColTitle()).getValue()).setValue(true);
            }
        }
    }

    private void click(DomId button) {
        ((Button) byId(panel, button.getId())).click();
    }

    private void addChild(String parent, String name) {
        select(parent);
        click(DomId.BUTTON_ADD);
        // window returns the open DomainEditDialog.
        DomainEditDialog dialog = window(DomainEditDialog.class);
        ((TextField) byId(dialog, DomId.EDIT_DOMAIN_FIELD_NAME.getId())).setValue(name);
        dialog.getOkButton().click();
    }

    @Test
    void addsEditsAndDeletesADomainWithItsDependencies() throws Exception {
        String root = FullDomainsCached.get().getFirstDomain(null).getName();
        String name = "t" + System.nanoTime();
        String full = name + "." + root;

        // An empty name is refused and the dialog stays attached. It is closed by hand so the next
        // addChild starts clean.
        addChild(root, "");
        DomainEditDialog refused = window(DomainEditDialog.class);
        assertTrue(refused.isAttached());
        refused.close();

        addChild(root, name);
        // Both the data service and the tree must know the new domain by its full name.
        assertEquals(full, DomainTreeDataService.getInstance().getDomain(full).getName());
        assertEquals(full, table.getDomain(full).getName());
        // The child branch gives the delete a dependency to show.
        addChild(full, "branch");

        select(full);
        click(DomId.BUTTON_EDIT);
        DomainEditDialog edit = window(DomainEditDialog.class);
        ((TextArea) byId(edit, DomId.EDIT_DOMAIN_FIELD_DESCRIPTION.getId())).setValue("Cafe on the corner");
        edit.getOkButton().click();
        assertEquals("Cafe on the corner", DomainTreeDataService.getInstance().getDomain(full).getDescr());

        select(full);
        click(DomId.BUTTON_DELETE);
        DomainDependenciesDialog delete = window(DomainDependenciesDialog.class);
        // The dependencies text must list the child's full name.
        assertTrue(find(delete, TextArea.class).getValue().contains("branch." + full));
        TextField confirm = find(delete, TextField.class);
        confirm.setValue("wrong");
        // OK is enabled by hand so a wrong name can be tried. The dialog stays open after it.
        delete.getOkButton().setEnabled(true);
        delete.getOkButton().click();
        assertTrue(delete.isAttached());
        // The short name, not the full path, is what confirms the delete.
        confirm.setValue(name);
        delete.getOkButton().click();

        // Deleting the parent removed the child too. getDomain throws CyberixException for both.
        assertThrows(CyberixException.class, () -> DomainTreeDataService.getInstance().getDomain("branch." + full));
        assertThrows(CyberixException.class, () -> DomainTreeDataService.getInstance().getDomain(full));
        assertFalse(FullDomainsCached.get().getMap().containsKey(full));
    }

    @Test
    void shaperOfADomainIsSetAndInheritedAndAPeakBelowTheAverageIsRefused() throws Exception {
        String parent = newDomain();
        addChild(parent, "hall");

        clickInRow(parent, SystemLangLabel.EditDomainShapersD.getName());
        DomainShaperDialog dialog = window(DomainShaperDialog.class);
        List<ShaperEditField> fields = findAll(dialog, ShaperEditField.class);
        // Field 0 gets 2000 and field 1 gets 1000. A peak below the average is refused, so the
        // dialog stays attached.
        fields.get(0).setValue("2000");
        fields.get(1).setValue("1000");
        dialog.getOkButton().click();
        assertTrue(dialog.isAttached());

        // A peak of 3000 is accepted and the dialog closes. The stored average is 2000.
        fields.get(1).setValue("3000");
        dialog.getOkButton().click();
        assertFalse(dialog.isAttached());
        assertEquals(2000, ShaperDataService.getInstance().getDomainShaper(parent).getAverageUp());

        // The parent's rows are refreshed, so the child's merged-shaper button reads the new
        // settings. Its dialog shows the inherited peak of 3000.
        table.updateTreeTableByDomain(parent);
        clickInRow("hall." + parent, SystemLangLabel.MergedDomainShapersD.getName());
        DomainShaperDialog merged = window(DomainShaperDialog.class);
        assertEquals(3000, findAll(merged, ShaperEditField.class).get(1).getIntegerValue());
    }

    @Test
    void sorm2ProfilesAreLinkedToADomainAndClearedAll() throws Exception {
        String domain = newDomain();
        Sorm2ProfileItem profile = new Sorm2ProfileItem();
        profile.setName("p" + System.nanoTime());
        // The profile lives in the root domain and is linked to the new child below.
        profile.setDomain(FullDomainsCached.get().getFirstDomain(null).getName());
        profile.setIp("127.0.0.1");
        profile.setPort(5000);
        Sorm2DataService.getInstance().addProfile(profile);

        clickInRow(domain, SystemLangLabel.EditSorm2T.getName());
        DomainSorm2ClientDialog dialog = window(DomainSorm2ClientDialog.class);
        ((CheckBox) byId(dialog, DomId.SORM2_PROFILE_CHECK.getIdWithName(profile.getName()))).setValue(true);
        dialog.getOkButton().click();
        assertEquals(List.of(profile.getName()), Sorm2DataService.getInstance().getDomainLink(domain).getLinks()
                .stream().map(NbiSorm2ClientProfile::getName).toList());

        clickInRow(domain, SystemLangLabel.EditSorm2T.getName());
        ((Button) byId(window(DomainSorm2ClientDialog.class), DomId.CLEAR_ALL_SORM2.getId())).click();
        // Clearing asks for confirmation. After it the domain has no links, and the profile is
        // then deleted.
        confirm();
        assertTrue(Sorm2DataService.getInstance().getDomainLink(domain).getLinks().isEmpty());
        Sorm2DataService.getInstance().deleteProfile(List.of(profile.getName()));
    }
}
