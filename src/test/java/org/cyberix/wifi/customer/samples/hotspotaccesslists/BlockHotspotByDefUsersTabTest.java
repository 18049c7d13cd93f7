/*
 * Drives BlockHotspotByDefUsersTab and its HotspotAccessDefListsDialog with the B2BUi helpers,
 * reading grid rows keyed by their listName column. addNumber works only while the dialog is open:
 * it adds a row to the dialog's numbers grid and fills the first row whose number is empty. A
 * row's "defs" property holds the count of its numbers as a string.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotDefUsersGrid;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Grid;

/** A default (phone code) access list is added, listed, edited, exported and deleted; a non-number is refused. */
class BlockHotspotByDefUsersTabTest extends B2BUi {

    @Test
    void addEditExportDeleteDefList() throws Exception {
        signInAdmin();
        BlockHotspotByDefUsersTab tab = new BlockHotspotByDefUsersTab();
        BlockHotspotDefUsersGrid grid = findShown(tab, BlockHotspotDefUsersGrid.class);
        // System.nanoTime() % 100000 appends at most five digits to the list name.
        String name = "j15def" + System.nanoTime() % 100000;

        addAccessList(tab, name);
        addNumber("7912");
        find(HotspotAccessDefListsDialog.class).getOkButton().click();
        assertEquals("1", rows(grid, "listName").get(name).getItemProperty("defs").getValue());

        // Clicking the row opens the saved list for editing; one more number raises "defs" from
        // "1" to "2".
        click(grid, "listName", name);
        addNumber("7913");
        find(HotspotAccessDefListsDialog.class).getOkButton().click();
        assertEquals("2", rows(grid, "listName").get(name).getItemProperty("defs").getValue());

        search(tab, name);
        // After searching by the name, the export under the tab's entity name must contain the
        // list.
        assertTrue(export(tab, tab.getExportWorker().getEntityName()).contains(name));

        select(grid, "listName", name);
        shownButton(tab, Msg.getMessage("view.lightui.users.del")).click();
        confirm();
        assertFalse(rows(grid, "listName").containsKey(name));
    }

    @Test
    void nonNumberIsRefused() throws Exception {
        signInAdmin();
        BlockHotspotByDefUsersTab tab = new BlockHotspotByDefUsersTab();
        addAccessList(tab, "j15defbad");
        addNumber("79x");
        find(HotspotAccessDefListsDialog.class).getOkButton().click();
        // A window count of one shows the dialog still open; the numbers grid carries the error
        // and no list of that name is saved.
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        assertNotNull(find(Grid.class).getComponentError());
        assertFalse(rows(findShown(tab, BlockHotspotDefUsersGrid.class), "listName").containsKey("j15defbad"));
    }

    /** A list with no numbers, opened after a list with numbers, gets none of that list's numbers. */
    @Test
    void listWithoutNumbersGetsNoneOfTheListShownBefore() throws Exception {
        signInAdmin();
        BlockHotspotByDefUsersTab tab = new BlockHotspotByDefUsersTab();
        BlockHotspotDefUsersGrid grid = findShown(tab, BlockHotspotDefUsersGrid.class);
        String name = "j15defnone" + System.nanoTime() % 100000;
        addAccessList(tab, name);
        addNumber("7912");
        find(HotspotAccessDefListsDialog.class).getOkButton().click();
        // This list is created through the data service directly, with an empty number list, so
        // its dialog has no rows of its own.
        HotspotAccessList empty = new HotspotAccessList();
        empty.setName(name + "e");
        empty.setDomain("root");
        empty.setListType(FilterListType.BLACK.name());
        empty.setList(new ArrayList<>());
        HotspotAccessListsDataService.getInstance().createHotspotDefAccessList(empty);

        click(grid, "listName", name);
        // Cancelling the first list's dialog and opening the empty one must show an empty list,
        // not the numbers loaded a moment before.
        find(HotspotAccessDefListsDialog.class).getCancelButton().click();
        click(grid, "listName", name + "e");
        assertEquals(List.of(), find(HotspotAccessDefListsDialog.class).getObject().getList());
    }

    /** Adds a row to the dialog's numbers and types the number into it. */
    @SuppressWarnings("unchecked")
    private static void addNumber(String number) {
        ((Button) inWindow(DomId.BUTTON_ADD.getId())).click();
        // The item ids are cast to a List of Def; the first one with an empty number is the row
        // just added by the click above.
        Grid numbers = find(Grid.class);
        ((java.util.List<Def>) numbers.getContainerDataSource().getItemIds()).stream()
                .filter(d -> d.getNumber().isEmpty()).findFirst().orElseThrow().setNumber(number);
    }
}
