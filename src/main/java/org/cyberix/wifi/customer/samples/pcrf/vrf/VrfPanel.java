/*
 * Builds a tab that lists VRF entries in a multi-select grid, with reload, export, add, edit and
 * delete buttons. reload() clears the grid container and adds one row per item from
 * VrfsDataService.getVrfsList. Every selection change calls rewrite(), which enables the buttons
 * from the user's write right on this tab and from the selection size. Editing re-fetches the
 * chosen row by id through reloadItem before opening VrfDialog, whose save calls reload().
 * Deleting first locks the selected items, then asks for confirmation, then deletes through the
 * data service and reloads.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.ILock;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.VRFLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

public class VrfPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter, IReloadItem<VrfItem> {

    /**
     * Shared by reload, rewrite, export, CSV report and profile storage; selected rows are
     * container item ids, resolved back to VrfItem through getContainerDataSource().
     */
    private final Grid grid = new Grid();
    private final Button addButton;
    private final Button editButton;
    private final Button deleteButton;
    /**
     * Drives the DOM id, the write-permission checks, locking, and the tab name, caption and
     * description.
     */
    private static final TabManId TAB_MAN_ID = TabManId.vrf;
    private final VRFLogger vrfLogger = VRFLogger.getInstance();



    public VrfPanel() {
        setId(TAB_MAN_ID.getId());
        setMargin(true);
        setSpacing(true);
        setWidth(100f, Sizeable.Unit.PERCENTAGE);
        setSizeFull();
        addStyleName("user-view");

        // Read once here only for the initial button states; rewrite() reads the current user
        // again on every selection change.
        UserInfo userInfo = CurrentUser.get();

        ButtonsLayout buttonPanel = new ButtonsLayout();
        // rewrite() runs after reload() so that the buttons match the selection reload() has just
        // cleared.
        Button reloadButton = LightUITools.createReloadButtonWithoutClickShortcut(
                () -> {
                    reload();
                    rewrite();
                });
        buttonPanel.addComponent(reloadButton);
        // The export ignores filter, page number and page size and returns the whole list in one
        // page, with the total set to its size; a null list from the service becomes an empty one.
        Button exportButton = new ExportButton<>(new WorkerConfiguration(
                getName(),
                getCaption(),
                () -> ExportTools.convertingMapFromGrid(grid),
                () -> null,
                (filter, pageNumber, pageSize) -> {
                    List<VrfItem> collection = VrfsDataService.getInstance().getVrfsList();

                    if (collection == null) {
                        collection = new ArrayList<>();
                    }

                    return new ExportProgress<>(collection, collection.size());
                }
        ));
        buttonPanel.addComponent(exportButton);
        buttonPanel.addComponent(LightUITools.createDivider(30));
        addButton = LightUITools.createButton(Msg.getMessage("view.vrfPanel.button.add.title"),
                Msg.getMessage("view.vrfPanel.button.add.description"), FontAwesome.PLUS_CIRCLE);
        addButton.addListener((Component.Listener & Serializable) event -> addItem());
        // At start edit and delete depend on the write right alone, with nothing selected; their
        // handlers check the selection themselves, and rewrite() narrows the states on the first
        // selection change.
        addButton.setEnabled(userInfo.isWrite(TAB_MAN_ID));
        addButton.setId(DomId.BUTTON_ADD.getId());
        buttonPanel.addComponent(addButton);

        editButton = LightUITools.createButton(
                Msg.getMessage("view.button.edit.title"),
                Msg.getMessage("view.vrfPanel.button.edit.description"),
                FontAwesome.EDIT);
        editButton.addListener((Component.Listener & Serializable) event -> editItem());
        editButton.setEnabled(userInfo.isWrite(TAB_MAN_ID));
        editButton.setId(DomId.BUTTON_EDIT.getId());
        buttonPanel.addComponent(editButton);

        deleteButton = LightUITools.createButton(Msg.getMessage("view.button.delete.title"),
                Msg.getMessage("view.vrfPanel.button.delete.description"),
                FontAwesome.MINUS_CIRCLE);
        deleteButton.addListener((Component.Listener & Serializable) event -> deleteItem());
        deleteButton.setEnabled(userInfo.isWrite(TAB_MAN_ID));
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        buttonPanel.addComponent(deleteButton);

        addComponent(GuiTools.createTopBar(
                null,
                buttonPanel));


        grid.setId(DomId.PANEL_GRID.getId());
        // one column per VrfField, with its own renderer, caption and ratio
        for (VrfField field : VrfField.values()) {
            try {
                // addColumn runs before the renderer is built through its no-arg constructor, so
                // if that fails the column stays in the grid with default settings and the error
                // is only logged.
                grid.addColumn(field.name(), field.getClasse())
                        .setRenderer((Renderer) field.getRenderer().newInstance())
                        .setHeaderCaption(field.getName())
                        .setExpandRatio(field.getRatio())
                        .setHidable(field.isHidable());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create 'VRF' grid", ie);
            }
        }
        grid.setSizeFull();
        grid.setColumnReorderingAllowed(false);
        grid.setEditorEnabled(false);
        // In MULTI mode getSelectedRows returns every checked item id, which edit, delete and
        // rewrite all rely on.
        grid.setSelectionMode(Grid.SelectionMode.MULTI);

        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionEvent -> rewrite());
        addComponent(grid);
        // The grid takes all vertical space left under the top bar.
        setExpandRatio(grid, 1);
    }


    private void addItem() {
        // A null item in add mode lets the dialog start from an empty object.
        showDialog(null, EditMode.add);
    }

    private void editItem() {
        // Editing needs exactly one selected row; zero or two or more selected rows give the
        // "select one" error.
        if (grid.getSelectedRows() != null && grid.getSelectedRows().size() == 1) {
            Object itemId = grid.getSelectedRows().iterator().next();
            if (itemId != null) {
                Item item = grid.getContainerDataSource().getItem(itemId);
                if (item != null) {
                    try {
                        // Re-reads the full list from the server and matches it by id, so the
                        // dialog shows the server's current values rather than the grid's copy; an
                        // id no longer on the server raises NbiObjectNotFoundException, while
                        // other load failures return the grid's copy.
                        VrfItem freshItem = reloadItem(new VrfItem(item));
                        showDialog(freshItem, EditMode.edit);
                    } catch (NbiObjectNotFoundException ignored) {
                        GuiTools.showErrorNotification(Msg.getMessage("view.vrfPanel.error.editableObjectNotFound"));
                    }
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.vrfPanel.error.editableObjectNotFound"));
                }
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.vrfPanel.error.editableObjectNotFound"));
            }
        } else {
            GuiTools.showErrorNotification(Msg.getMessage("view.vrfPanel.error.selectOneToEdit"));
            System.out.println("Selected rows = " + grid.getSelectedRows());
        }
    }


    private void showDialog(VrfItem item, EditMode mode) {
        String title;

        // Only add gets the add title; every other mode falls to the edit title.
        switch (mode) {
            case add:
                title = Msg.getMessage("view.vrfPanel.dlg.addVrf");
                break;
            default:
                title = Msg.getMessage("view.vrfPanel.dlg.editVrf");
                break;
        }

        VrfDialog dialog = new VrfDialog(title);
        dialog.setObject(item, mode);
        // After a save the grid is refilled from the server.
        dialog.setSaveListener(this::reload);
        dialog.show();
    }

    private void deleteItem() {
        Collection<Object> selectedIds = grid.getSelectedRows();
        if (selectedIds != null && selectedIds.size() > 0) {
            try {
                // Only DENY stops the delete; any other lock result goes on to the confirmation
                // dialog, and an exception while locking is shown as a notification.
                Locker.Action action = Locker.tryLock(getVrfItems(selectedIds), TAB_MAN_ID, false);
                if (action != Locker.Action.DENY) {
                    deleteVrfConfirmation();
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.clients.locked"));
                }
            } catch (Exception e) {
                GuiTools.showNotification(e);
            }
        } else {

            GuiTools.showErrorNotification(Msg.getMessage("view.vrfPanel.error.selectOneToEdit"));
            System.out.println("Selected rows = " + grid.getSelectedRows());
        }
    }

    private void deleteVrfConfirmation() {

        // This collection is captured by the confirm callback below and used for the actual
        // deletion.
        Collection<Object> vrfObjects = grid.getSelectedRows();

        if (vrfObjects.isEmpty()) {
            return;
        }
        String dTitle = Msg.getMessage("view.vrfPanel.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage;
        // More than one selected row picks the plural confirmation text.
        if (vrfObjects.size() > 1) {
            dMessage = Msg.getMessage("view.vrfPanel.delete.list.confirm.message");
        } else {
            dMessage = Msg.getMessage("view.vrfPanel.delete.confirm.message");
        }
        DeleteDialog<VrfItem> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk,
                Msg.getMessage("view.msg.button.descr.deleterow"),
                bCancel,
                () -> {
                    try {
                        String msg = deleteVrfs(vrfObjects);
                        GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
                        reload();
                    } catch (Exception e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        Log.L.error("Delete vrf error : " + e.getMessage(), e);
                    }
                });

        // The dialog gets VrfItem copies of the selected rows to lock for the tab.
        final Collection<VrfItem> lockableItems = vrfObjects.stream()
                .map(grid.getContainerDataSource()::getItem)
                .map(VrfItem::new)
                .collect(Collectors.toList());

        deleteDialog.show(TabManId.vrf, lockableItems);
    }

    private String deleteVrfs(Collection<Object> selectedRows) throws CyberixException {
        StringBuilder notify = new StringBuilder(100);
        List<VrfItem> vrfs = new ArrayList<>();
        // Null ids and ids no longer in the container are skipped; each remaining item is written
        // to the VRF log as DELETE before the server call, so it is logged even if the server
        // later rejects it.
        selectedRows.stream()
                .filter(Objects::nonNull)
                .map(vrfObj -> (grid.getContainerDataSource().getItem(vrfObj)))
                .filter(Objects::nonNull)
                .map(VrfItem::new)
                .forEach(vrfItem -> {
                    vrfs.add(vrfItem);
                    vrfLogger.log(vrfItem.getVrf(), "", Action.DELETE, vrfItem.toString());
                });

        // Returns only the items the server accepted; if any delete failed it throws instead, the
        // confirm callback shows the error, and reload() is not reached.
        final List<VrfItem> removedVrfs = VrfsDataService.getInstance().deleteVrfs(vrfs);

        // One to five removed items are listed one per line as "vrf/port"; zero or more than five
        // give a count line instead, e.g. seven removals give "7 " plus the records label.
        if (!removedVrfs.isEmpty() && removedVrfs.size() <= 5) {
            removedVrfs.forEach(vrf -> notify.append(vrf.getVrf()).append("/").append(vrf.getPort()).append("\n"));
        } else {
            notify.append(removedVrfs.size()).append(" ")
                    .append(Msg.getMessage("view.msg.records"))
                    .append("\n");
        }

        // The plural form follows the number of selected rows, including any that were skipped
        // above, not the number actually removed.
        if (selectedRows.size() > 1) {
            notify.append(Msg.getMessage("view.msg.removed"));
        } else {
            notify.append(Msg.getMessage("view.msg.removedN"));
        }

        return notify.toString();
    }

    /**
     * Builds the lock targets for Locker, dropping null ids and ids with no item in the container.
     */
    private Collection<ILock> getVrfItems(Collection<Object> ids) {
        List<ILock> res = new ArrayList<>();
        ids.stream().filter(Objects::nonNull).forEach(obj -> {
            final Item item = grid.getContainerDataSource().getItem(obj);
            if (item != null) {
                res.add(new VrfItem(item));
            }
        });
        return res;
    }

    /**
     * The value order (vrf, port, secret) must match the order in which the columns are added from
     * VrfField.values(), since addRow assigns values to columns by position.
     */
    private Object[] createItem(VrfItem profile) {
        return new Object[]{profile.getVrf(), profile.getPort(), profile.getSecret()};
    }

    @Override
    public void storeControls() {
        // The key must stay the same as in loadControls, or stored column settings are never found
        // again.
        UserProfileStorage.getInstance().storeGridControls("pcrfVrfTable", grid);

    }

    @Override
    public void loadControls() {
        UserProfileStorage.getInstance().loadGridControls("pcrfVrfTable", grid);
        Log.L.info("From Profile: Finish set from Profile.");
    }

    @Override
    public StringBuilder getCsvReport() {
        StringBuilder sb = new StringBuilder(500);
        // The header row joins the header captions of every grid column with ';', and ExportTools
        // then appends the data rows.
        sb.append(StringTools.createCsvHeader(grid.getColumns().stream().map(Grid.Column::getHeaderCaption).collect(Collectors.toList()), ';'));
        sb.append('\n');
        ExportTools.exportGrid(grid, sb);
        return sb;
    }

    @Override
    public void reload() {
        try {
            // The grid is emptied before the fetch, so a failed fetch leaves it empty and only
            // shows the error; a null or empty list also leaves it empty.
            grid.getContainerDataSource().removeAllItems();

            Collection<VrfItem> collection = VrfsDataService.getInstance().getVrfsList();

            if (collection != null && !collection.isEmpty()) {
                collection.forEach(vrf -> grid.addRow(createItem(vrf)));
            }

            // Clears the selection after the container has been refilled with new rows.
            grid.deselectAll();

        } catch (Exception e) {
            GuiTools.showNotification(e);
        }
    }

    @Override
    public void rewrite() {
        UserInfo userInfo = CurrentUser.get();
        Collection<?> selected = grid.getSelectedRows();
        boolean isWrite = userInfo.isWrite(TAB_MAN_ID);
        addButton.setEnabled(isWrite);
        // Edit needs exactly one selected row and delete at least one; e.g. three selected rows
        // with write right give edit off and delete on.
        editButton.setEnabled(isWrite && selected != null && selected.size() == 1);
        deleteButton.setEnabled(isWrite && selected != null && selected.size() > 0);
    }

    @Override
    public String getName() {
        return TAB_MAN_ID.name();
    }

    @Override
    public TabManId getTabManId() {
        return TAB_MAN_ID;
    }

    @Override
    public String getCaption() {
        return TAB_MAN_ID.getLabel();
    }

    @Override
    public String getDescription() {
        return TAB_MAN_ID.getDescr();
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_PCRF_VRF;
    }

    @Override
    public VrfItem reloadItem(VrfItem item) throws NbiObjectNotFoundException {
        Log.FILE.info("Item " + item.toString());
        try {

            final Collection<VrfItem> collection = VrfsDataService.getInstance().getVrfsList();
            // When assertions are enabled, a null list raises AssertionError, which is not caught
            // below. When they are disabled, the NullPointerException from the lookup lands in the
            // generic catch and the given item is returned.
            assert collection != null;
            // Linear scan by id; the first match is returned.
            for (VrfItem reloaded : collection) {
                if (reloaded.getId().equals(item.getId())) {
                    Log.FILE.info(() -> "Reloaded item : " + reloaded.toString());
                    return reloaded;
                }
            }
            // Thrown when no server item has the id, and passed on by the next catch so the
            // generic one does not turn it into a silent fallback.
            throw new NbiObjectNotFoundException(item);

        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error while reloading VrfItem", e);
            GuiTools.showNotification(e);
            // Any other failure, such as a CyberixException while loading, is shown to the user
            // and the given item is returned unchanged.
            return item;
        }
    }
}
