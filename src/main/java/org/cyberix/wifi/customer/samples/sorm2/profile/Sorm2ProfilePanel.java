/*
 * A Vaadin panel that shows profiles from Sorm2DataService in a paged, multi-select grid, with
 * toolbar buttons to reload, export, add, edit, copy and delete them. reload() fetches a page from
 * the service, cuts out the current page, refills the grid and updates the page widget. rewrite()
 * sets which buttons are enabled from the current selection and the user's write right. The reload
 * button and both page fields call reload and then rewrite, and each selection change calls
 * rewrite. Edit and copy re-fetch the selected profile by name before opening Sorm2ProfileDialog,
 * whose save listener calls reload. Delete first tries to lock the selected items, then asks for
 * confirmation, logs each profile and deletes them by name.
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.ILock;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.Sorm2ProfileLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

public class  Sorm2ProfilePanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter, IReloadItem<Sorm2ProfileItem> {
    private static final TabManId TAB_MAN_ID = TabManId.sorm2Profile;
    /**
     * Each action reads its selection from this grid, and each selected row id is turned back into
     * a Sorm2ProfileItem through the container's Item. Columns are added in Sorm2ProfileField
     * order, and rows are positional arrays from createItem, so both must list their fields in the
     * same order.
     */
    private final Grid grid = new Grid();

    private final Button addButton;
    private final Button editButton;
    private final Button cloneButton;
    private final Button delButton;
    /**
     * Holds the current page and the page length that reload uses, and receives the total row
     * count after each reload.
     */
    private final VaadinPageWidget pageWidget;
    /**
     * Receives one log entry per profile that deleteSubnets removes.
     */
    private final Sorm2ProfileLogger sorm2Logger = Sorm2ProfileLogger.getInstance();

    /**
     * Builds the toolbar first, then the grid, then the page widget. Until rewrite first runs,
     * every write button is enabled by the write right alone, whatever the selection.
     */
    public Sorm2ProfilePanel() {
        this.setId(TAB_MAN_ID.getId());

        this.setMargin(true);
        this.setSpacing(true);
        this.setWidth(100, Sizeable.Unit.PERCENTAGE);
        this.setSizeFull();
        this.addStyleName("user-view");

        final UserInfo userInfo = CurrentUser.get();

        // rewrite follows reload because reload deselects all rows, so the buttons must be
        // refreshed to match the empty selection.
        final Button reloadButton = LightUITools.createReloadButton(() -> {
            Log.L.debug("Clicked reload btn");
            reload();
            rewrite();
        });

        final ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);

        // The export worker pulls batches through the last lambda and builds its column map from
        // the grid's current columns.
        final Button exportButton = new ExportButton<>(new WorkerConfiguration(
                getName(),
                getCaption(),
                () -> ExportTools.convertingMapFromGrid(grid),
                () -> null,
                (filter, pageNumber, pageSize) -> {
                    // The filter argument is ignored, and null params are passed here, where
                    // reload passes an empty map.
                    final CyberixPair<List<Sorm2ProfileItem>, Long> r = Sorm2DataService.getInstance().getProfiles(pageSize,
                            pageNumber, null);
                    return new ExportProgress<>(r.getParamOne(), r.getParamTwo());
                })

        );
        buttonPanel.addComponent(exportButton);

        buttonPanel.addComponent(LightUITools.createDivider(30));

        this.addButton = LightUITools.createButton(Msg.getMessage("view.sorm2Profile.button.add.title"),
                Msg.getMessage("view.sorm2Profile.button.add.description"),
                FontAwesome.PLUS_CIRCLE);
        // The intersection cast with Serializable makes the lambda serializable, so it can be
        // stored with the Vaadin session state.
        this.addButton.addListener((Component.Listener & Serializable) event -> this.addItem());
        this.addButton.setEnabled(userInfo.isWrite(TabManId.sorm2Profile));
        this.addButton.setId(DomId.BUTTON_ADD.getId());
        buttonPanel.addComponent(this.addButton);

        this.editButton = LightUITools.createButton(Msg.getMessage("view.button.edit.title"),
                Msg.getMessage("view.sorm2Profile.button.edit.description"),
                FontAwesome.EDIT);
        this.editButton.addListener((Component.Listener & Serializable) event ->
                this.editItem(EditMode.edit));
        this.editButton.setEnabled(userInfo.isWrite(TabManId.sorm2Profile));
        this.editButton.setId(DomId.BUTTON_EDIT.getId());
        buttonPanel.addComponent(this.editButton);

        this.cloneButton = LightUITools.createButton(Msg.getMessage("view.sorm2Profile.button.copy.title"),
                Msg.getMessage("view.sorm2Profile.button.copy.description"),
                FontAwesome.COPY);
        this.cloneButton.addListener((Component.Listener & Serializable) event -> {
            // Copy goes through the same path as edit and differs only in the mode passed to the
            // dialog.
            editItem(EditMode.copy);
        });
        this.cloneButton.setEnabled(userInfo.isWrite(TabManId.sorm2Profile));
        this.cloneButton.setId(DomId.BUTTON_COPY.getId());
        buttonPanel.addComponent(this.cloneButton);

        this.delButton = LightUITools.createButton(Msg.getMessage("view.sorm2Profile.button.delete.title"),
                Msg.getMessage("view.sorm2Profile.button.delete.description"),
                FontAwesome.MINUS_CIRCLE);
        this.delButton.addListener((Component.Listener & Serializable) event -> this.deleteItem());
        this.delButton.setEnabled(userInfo.isWrite(TabManId.sorm2Profile));
        this.delButton.setId(DomId.BUTTON_DELETE.getId());
        buttonPanel.addComponent(this.delButton);

        this.addComponent(GuiTools.createTopBar(null, buttonPanel));

        this.grid.setId(DomId.PANEL_GRID.getId());
        // Java evaluates addColumn before newInstance runs. If instantiating the renderer fails,
        // the column therefore stays in the grid without its renderer, caption, ratio or hidable
        // flag, and only the error is logged.
        for (Sorm2ProfileField field : Sorm2ProfileField.values()) {
            try {
                this.grid.addColumn(field.getColumnName(), field.getClasse()).setRenderer((Renderer) field.getRenderer().newInstance()).setHeaderCaption(field.getName()).setExpandRatio(field.getRatio()).setHidable(field.isHidable());
            } catch (InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create L2 Subnet grid", ie);
            }
        }

        this.grid.setSizeFull();
        this.grid.setColumnReorderingAllowed(false);
        this.grid.setEditorEnabled(false);
        // With MULTI selection, getSelectedRows may hold several ids. Edit and copy need exactly
        // one of them, while delete accepts any number above zero.
        this.grid.setSelectionMode(Grid.SelectionMode.MULTI);
        this.grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionEvent -> this.rewrite());

        this.addComponent(this.grid);

        this.pageWidget = new VaadinPageWidget((Runnable) this::reload);
        // A change to either the page number or the page size reloads the grid and then refreshes
        // the buttons.
        this.pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            this.reload();
            this.rewrite();
        });

        this.pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            this.reload();
            this.rewrite();
        });

        this.addComponent(this.pageWidget);
        // Ratio 1 makes the grid take all the height that the toolbar and page widget leave.
        this.setExpandRatio(this.grid, 1);
    }

    private void showDialog(Sorm2ProfileItem item, EditMode mode) {
        // A null mode falls back to edit only for the title key; for copy, for example, the key is
        // "view.sorm2Profile.dlg.copy". The dialog itself still receives the original mode, which
        // may be null.
        final EditMode editMode = (mode == null) ? EditMode.edit : mode;
        final String title = Msg.getMessage("view.sorm2Profile.dlg." + editMode.name());

        final Sorm2ProfileDialog dialog = new Sorm2ProfileDialog(title);

        dialog.setObject(item, mode);
        // After a save, only the grid is reloaded. The buttons are not refreshed here.
        dialog.setSaveListener(this::reload);
        dialog.show();
    }

    @Override
    public void storeControls() {
        // Grid column settings are saved and loaded under the same key, so storeControls and
        // loadControls must use identical strings.
        UserProfileStorage.getInstance().storeGridControls("pcrfL2SubnetTable", this.grid);
    }

    @Override
    public void loadControls() {
        UserProfileStorage.getInstance().loadGridControls("pcrfL2SubnetTable", this.grid);
        Log.L.info("From Profile: Finish set from Profile.");
    }

    @Override
    public StringBuilder getCsvReport() throws CyberixException {
        final StringBuilder sb = new StringBuilder(500);
        sb.append(StringTools.createCsvHeader(grid.getColumns().stream().map(Grid.Column::getHeaderCaption).collect(Collectors.toList()), ';'));
        sb.append('\n');
        ExportTools.exportGrid(grid, sb);
        return sb;
    }

    @Override
    public void rewrite() {
        final UserInfo userInfo = CurrentUser.get();

        final Collection<?> selected = this.grid.getSelectedRows();
        final boolean isWrite = userInfo.isWrite(TabManId.sorm2Profile);

        this.addButton.setEnabled(isWrite);
        this.editButton.setEnabled(isWrite && (selected != null) && (selected.size() == 1));
        this.cloneButton.setEnabled(isWrite && (selected != null) && (selected.size() == 1));
        this.delButton.setEnabled(isWrite && (selected != null) && (selected.size() > 0));
    }

    @Override
    public String getName() {
        return TabManId.sorm2Profile.name();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.sorm2Profile;
    }

    @Override
    public String getCaption() {
        return TabManId.sorm2Profile.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.sorm2Profile.getDescr();
    }

    /**
     * Values are placed by position, so this order must match the column order built from
     * Sorm2ProfileField.
     */
    private Object[] createItem(Sorm2ProfileItem profile) {
        return new Object[]{profile.getName(),
                profile.getDescription(),
                profile.getDomain(),
                profile.getIp(),
                profile.getPort(),
                profile.getSecret()};
    }

    private void addItem() {
        this.showDialog(null, EditMode.add);
    }

    /**
     * Checks for exactly one selected row, a non-null id and an item in the container, and shows
     * an error for each failed check. The profile is then fetched again by name, so the dialog
     * shows the service's current data rather than the grid row.
     */
    private void editItem(EditMode mode) {
        if ((this.grid.getSelectedRows() != null) && (this.grid.getSelectedRows().size() == 1)) {
            final Object itemId = this.grid.getSelectedRows().iterator().next();
            if (itemId != null) {
                final Item item = this.grid.getContainerDataSource().getItem(itemId);
                if (item != null) {
                    try {
                        final Sorm2ProfileItem freshItem = reloadItem(new Sorm2ProfileItem(item));
                        this.showDialog(freshItem, mode);
                    } catch (NbiObjectNotFoundException ignored) {
                        GuiTools.showErrorNotification(Msg.getMessage("view.sorm2Profile.error.editableObjectNotFound"));
                    }
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.sorm2Profile.error.editableObjectNotFound"));
                }
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.sorm2Profile.error.editableObjectNotFound"));
            }
        } else {
            GuiTools.showErrorNotification(Msg.getMessage("view.sorm2Profile.error.selectOneToEdit"));
            System.out.println("Selected rows = " + this.grid.getSelectedRows());
        }
    }

    private void deleteItem() {
        // Sends the selection through a lock attempt before confirming. Any result other than DENY
        // continues to the confirmation, and any exception is only shown as a notification.
        final Collection<Object> selectedIds = grid.getSelectedRows();
        if (selectedIds != null && selectedIds.size() > 0) {
            try {
                final Locker.Action action = Locker.tryLock(getL2SubnetItems(selectedIds), TAB_MAN_ID, false);
                if (action != Locker.Action.DENY) {
                    deleteSubnetConfirmation();
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.clients.locked"));
                }
            } catch (Exception e) {
                GuiTools.showNotification(e);
            }

        } else {
            GuiTools.showErrorNotification(Msg.getMessage("view.sorm2Profile.error.selectOneToEdit"));
            System.out.println("Selected rows = " + this.grid.getSelectedRows());
        }
    }

    private void deleteSubnetConfirmation() {
        // The selection is read again here, and the confirm action below captures this same
        // collection, which is then used for the delete.
        final Collection<Object> subnetObjects = grid.getSelectedRows();
        if (subnetObjects.isEmpty()) {
            return;
        }

        final String dTitle = Msg.getMessage("view.sorm2Profile.delete.confirm.title");
        final String bOk = Msg.getMessage("view.users.button.delete.yes");
        final String bCancel = Msg.getMessage("view.users.button.cancel");
        final String dMessage;
        if (subnetObjects.size() > 1) {
            dMessage = Msg.getMessage("view.sorm2Profile.delete.list.confirm.message");
        } else {
            dMessage = Msg.getMessage("view.sorm2Profile.delete.confirm.message");
        }

        final DeleteDialog<Sorm2ProfileItem> deleteDialog
                = GuiTools.createDeleteDialog(dTitle,
                dMessage,
                bOk,
                Msg.getMessage("view.msg.button.descr.deleterow"),
                bCancel,
                () -> {
                    try {
                        // On success the message is shown and the grid is reloaded. A
                        // MessageException is shown without logging, and any other exception is
                        // shown and logged.
                        final String msg = deleteSubnets(subnetObjects);
                        GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
                        reload();
                    } catch (MessageException e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                    } catch (Exception e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        Log.L.error("Delete subnets error : " + e.getMessage(), e);
                    }
                });

        // The selected rows are passed to the dialog as items, together with the tab id, because
        // the dialog is shown for that tab and those items.
        final Collection<Sorm2ProfileItem> lockableItems = subnetObjects.stream().map(grid.getContainerDataSource()::getItem).map(Sorm2ProfileItem::new).collect(Collectors.toList());
        deleteDialog.show(TabManId.sorm2Profile, lockableItems);
    }

    private String deleteSubnets(Collection<Object> selectedRows) throws CyberixException {
        // Every selected profile is logged before the single service call, so log entries are
        // written even when deleteProfile then throws. Profiles are deleted by name only.
        StringBuilder notif = new StringBuilder(100);

        final List<String> names = new ArrayList<>();
        final Container.Indexed indexed = grid.getContainerDataSource();
        selectedRows
                .stream()
                .map(indexed::getItem)
                .map(Sorm2ProfileItem::new)
                .forEach(sorm2ProfileItem -> {
                    final String name = sorm2ProfileItem.getName();
                    names.add(name);
                    sorm2Logger.log(sorm2ProfileItem.getName(), sorm2ProfileItem.getDomain(), Action.DELETE, sorm2ProfileItem.toString());
                });
        Sorm2DataService.getInstance().deleteProfile(names);

        // More than one row uses "view.msg.removed"; one row uses "view.msg.removedN".
        if (selectedRows.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }

        return notif.toString();
    }

    /**
     * Null ids and ids with no item in the container are skipped, so the result can be shorter
     * than the selection.
     */
    private Collection<ILock> getL2SubnetItems(Collection<Object> ids) {
        final List<ILock> res = new ArrayList<>();
        ids.stream().filter(obj -> obj != null).forEach(obj -> {
            final Item item = grid.getContainerDataSource().getItem(obj);
            if (item != null) {
                res.add(new Sorm2ProfileItem(item));
            }
        });
        return res;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SORM2_PROFILES;
    }

    @Override
    public Sorm2ProfileItem reloadItem(Sorm2ProfileItem item) throws NbiObjectNotFoundException {
        Log.FILE.info("Item %s", item.toString());

        try {
            final Sorm2ProfileItem rel = Sorm2DataService.getInstance().getProfile(item.getName());
            if (rel == null) {
                throw new NbiObjectNotFoundException(item);
            }
            return rel;
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error while reloading Sorm2ProfileItem", e);
            GuiTools.showNotification(e);
            return item;
        }
    }

    @Override
    public void reload() {
        try {

            final Map<String, String> params = new HashMap<>();
            final CyberixPair<List<Sorm2ProfileItem>, Long> r = Sorm2DataService.getInstance().getProfiles(this.pageWidget.getPageLength(), this.pageWidget.getCurrentPage(), params);

            List<Sorm2ProfileItem> collection = (r == null) ? Collections.emptyList() : r.getParamOne();
            if (collection == null) {
                collection = Collections.emptyList();
            }

            int pageNumber = pageWidget.getCurrentPage();
            final int pageSize = pageWidget.getPageLength();
            final int totalSize = collection.size();
            // Pages are 1-based: with pageSize 20 and page 3 this cuts items 40 to 59, so endIdx
            // starts as 60 and is exclusive. A page that starts beyond the list is moved back to
            // the last page.
            if (pageSize > 0 && pageNumber > 1 && pageSize * (pageNumber - 1) >= totalSize)
                pageNumber = Math.max(1, (totalSize + pageSize - 1) / pageSize);
            int startIdx = pageSize * (pageNumber - 1);
            int endIdx = pageSize * (pageNumber);

            // Cut the current page out of the fetched list
            if (endIdx > collection.size() - 1) {
                endIdx = collection.size();
            }

            collection = collection.subList(startIdx, endIdx);

            // Old rows are removed before the new ones are added in list order, so the grid holds
            // only the current page.
            this.grid.getContainerDataSource().removeAllItems();
            if (!collection.isEmpty()) {
                collection.forEach(profile -> this.grid.addRow(createItem(profile)));
            }

            // The old row ids are gone from the container, so any previous selection is cleared.
            this.grid.deselectAll();
            // The total comes from the whole fetched list, so the widget can compute the page
            // count from it.
            this.pageWidget.setRowCount(totalSize);
                        this.pageWidget.rewrite();
        } catch (Exception e) {
            // Any failure, including a slice index error, is only shown, so the grid may keep its
            // old rows or be left empty.
            GuiTools.showNotification(e);
        }
    }
}
