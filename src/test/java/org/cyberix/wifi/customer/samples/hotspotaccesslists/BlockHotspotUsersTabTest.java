/*
 * Drives the hotspot access list tab through the B2B helpers: a list is added by name, MACs are
 * typed into rows of the dialog's ListGrid, OK is pressed, and the tab's grid is read back by list
 * name. The last test applies the editor's bind RPC calls directly, to reproduce the order in
 * which a browser sends them.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.accesslist.AccessListField;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BUi;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotUsersGrid;
import org.junit.jupiter.api.Test;

import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.shared.ui.grid.EditorServerRpc;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

/** A hotspot black list of MACs is added, listed, edited into a white list, exported and deleted; a bad MAC is refused. */
class BlockHotspotUsersTabTest extends B2BUi {

    @Test
    void addEditExportDeleteAccessList() throws Exception {
        signInAdmin();
        BlockHotspotUsersTab tab = new BlockHotspotUsersTab();
        BlockHotspotUsersGrid grid = findShown(tab, BlockHotspotUsersGrid.class);
        String name = "j15block" + System.nanoTime() % 100000;

        addAccessList(tab, name);
        addMac("00:1A:2B:3C:4D:01");
        find(HotspotAccessListsDialog.class).getOkButton().click();
        // A new list starts as a black list.
        assertEquals(FilterListType.BLACK.name(), rows(grid, "listName").get(name).getItemProperty("listType").getValue());
        // The lists column holds the number of MACs, as text.
        assertEquals("1", rows(grid, "listName").get(name).getItemProperty("lists").getValue());

        click(grid, "listName", name);
        addMac("00:1A:2B:3C:4D:02");
        ((ComboBox) inWindow(AccessListField.type.getName())).select(FilterListType.WHITE);
        find(HotspotAccessListsDialog.class).getOkButton().click();
        assertEquals("2", rows(grid, "listName").get(name).getItemProperty("lists").getValue());
        assertEquals(FilterListType.WHITE.name(), rows(grid, "listName").get(name).getItemProperty("listType").getValue());

        search(tab, name);
        assertTrue(export(tab, tab.getExportWorker().getEntityName()).contains(name));

        select(grid, "listName", name);
        shownButton(tab, Msg.getMessage("view.lightui.users.del")).click();
        confirm();
        assertFalse(rows(grid, "listName").containsKey(name));
    }

    @Test
    void badMacIsRefused() throws Exception {
        signInAdmin();
        BlockHotspotUsersTab tab = new BlockHotspotUsersTab();
        addAccessList(tab, "j15badmac");
        // Only three octets are given, so the MAC is not valid.
        addMac("00:1A:2B");
        find(HotspotAccessListsDialog.class).getOkButton().click();
        assertEquals(1, UI.getCurrent().getWindows().size(), "the dialog stays open");
        // The refused list is never stored.
        assertFalse(rows(findShown(tab, BlockHotspotUsersGrid.class), "listName").containsKey("j15badmac"));
    }

    /** The browser moves the editor on (Enter) before the MAC typed into the new row arrives; the MAC stays in the new row. */
    @Test
    void macTypedBeforeAMoveStaysInTheNewRow() throws Exception {
        signInAdmin();
        addAccessList(new BlockHotspotUsersTab(), "j15move");
        addMac("00:1A:2B:3C:4D:01");
        ((Button) inWindow(DomId.BUTTON_ADD.getId())).click();
        ListGrid list = find(ListGrid.class);
        // Each pass applies EditorServerRpc.bind with a row index, as a client call would: first
        // row 0, the new row, then row 1.
        for (int row : new int[] {0, 1}) { // the editor opens on the new row, then Enter moves it
            ServerRpcMethodInvocation bind = new ServerRpcMethodInvocation(list.getConnectorId(), EditorServerRpc.class, "bind", 1);
            bind.setParameters(new Object[] {row});
            list.getRpcManager(EditorServerRpc.class.getName()).applyInvocation(bind);
        }
        ((TextField) list.getColumn("macs").getEditorField()).setValue("00:1A:2B:3C:4D:02");
        // Both MACs must be in the list. They are compared as sets, so order does not matter, and
        // a value that landed in the other row would leave the first MAC missing.
        assertEquals(Set.of("00:1A:2B:3C:4D:01", "00:1A:2B:3C:4D:02"), Set.copyOf(list.getUsers()));
    }

    /** Adds a row to the dialog's list and types the MAC into it. */
    private static void addMac(String mac) {
        ((Button) inWindow(DomId.BUTTON_ADD.getId())).click();
        // The newly added row is taken to be index 0, the same row the move test binds first.
        find(ListGrid.class).getGridMacs().get(0).setMacs(mac);
    }
}
