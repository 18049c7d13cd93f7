/*
 * Shows tariffs in a paged, sortable grid with filters for tariff type, name and domain, and opens
 * a locking modal dialog to create or edit one tariff. reload() delegates to
 * TariffCrud.reloadData. showItems takes a ListInfo page and fills the grid and pager, and public
 * getters expose the current filter, page and sort state. editItem fills the dialog, picking the
 * BRAS or portal sub-panel from the selected type, and onClose validates the fields before calling
 * TariffCrud to add or edit. Toolbar buttons are enabled from the user's write right on this tab
 * and from how many rows are selected.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.Role;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Registered as the edit dialog's listener in the constructor, so the dialog's OK and Cancel
 * responses arrive in onClose below.
 */
public class TariffPanel extends SimpleTableView<Tariff> implements ITabbedView, ICsvFormatter, SimpleDialog.Listener {

    public static final String ID = "Cyberix-Tab-WiFi-BrasTariff";
    /**
     * One key serves as the panel's DOM id, the write-rights check in the constructor and
     * applyRights, and the getTabManId result; locking calls pass TabManId.tariff directly, which
     * is the same value.
     */
    private static final TabManId TAB_MAN_ID = TabManId.tariff;
    public static final String VIEW_NAME = "Tariff";

    /**
     * The selected string is turned back into a Tariff.Type through Tariff.Type.getName wherever
     * the current type is needed; null selection is disabled and a value is set in the
     * constructor, so getValue().toString() has a value there.
     */
    private final ComboBox tariffTypeBox = GuiTools.createFilterComboBox(null, "123");
    private final VaadinPageWidget pageWidget;
    private Button newTariffButton;
    private Button editButton;
    private Button deleteButton;
    private Button exportBtn;

    private final TextField filterNameField;
    private final TariffCrud tariffCrud;

    private final TariffTypeManager tariffTypeManager;
    private final TariffItemSorter itemSorter;
    private final SimpleDialog<Tariff> dialog;
    private final TextField tariffNameField;
    private final TextField tariffDescrField;
    private final TextField tariffCodeField;
    /**
     * Domain picker inside the edit dialog; the filter bar uses domainFieldFilter below, a
     * separate widget.
     */
    private final LightDomainWidget domainField;
    private final LightDomainWidget domainFieldFilter;

    /**
     * Assigned in createEditPanel rather than at declaration, and toggled by switchDialogPanels
     * each time the dialog opens.
     */
    private Layout editDialogBrasPanel;
    private Layout editDialogPortalPanel;

    /**
     * Construction order matters: domainField must exist before tariffTypeManager, and
     * tariffTypeManager before createEditPanel, which asks its BRAS and portal managers for
     * panels; grid must be set before createTopBar, which reads its container.
     */
    public TariffPanel(final boolean readTariffPortal, final boolean useTariffBras) {
        setId(TAB_MAN_ID.getId());
        setSizeFull();
        addStyleName("user-view");

        tariffCrud    = new TariffCrud(this);

        tariffTypeBox.setTextInputAllowed(false);
        tariffTypeBox.setId(DomId.FILTER_TYPE.getId());
        tariffTypeBox.setNullSelectionAllowed(false);
        tariffTypeBox.addItem(Tariff.Type.Portal.getLocalizedValue());
        tariffTypeBox.addItem(Tariff.Type.PCRF.getLangKey());
        tariffTypeBox.setValue(Tariff.Type.Portal.getLocalizedValue());
        // Switching type reloads the grid only when both flags are set; otherwise the box is
        // hidden and stays on the portal type set just above.
        if (readTariffPortal && useTariffBras) {
            tariffTypeBox.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> reload());
        }
        else {
            tariffTypeBox.setVisible(false);
        }

        pageWidget    = new VaadinPageWidget(this::reload);

        filterNameField = new TextField();
        filterNameField.setInputPrompt(Msg.getMessage("view.widgets.search.title"));
        filterNameField.setDescription(Msg.getMessage("view.tariffs.search.label"));
        filterNameField.setId(DomId.FILTER_NAME.getId());

        domainFieldFilter = new LightDomainWidget(false, true, false, DomainType.service, DomainGroupID.SERVICE_MANAGEMENT);
        domainFieldFilter.setId(DomId.FILTER_DOMAIN.getId());

        itemSorter = new TariffItemSorter(this::reload, Tools.createSimpleTariffFieldMap());

        tariffNameField = GuiTools.createSimpleTextItem(Msg.getMessage("attr.name.name"), "", 255);
        tariffNameField.setRequired(true);
        tariffNameField.setId(DomId.EDIT_TARIFF_DIALOG_NAME.getId());
        Hint.common().addTo(tariffNameField);

        tariffDescrField = GuiTools.createSimpleTextItem(Msg.getMessage("view.authnas.column.descr"), "", 255);
        tariffDescrField.setId(DomId.EDIT_TARIFF_DIALOG_DESCRIPTION.getId());
        new Hint()
                .length(0, 255)
                .special(".,!+*-$№@\"")
                .addTo(tariffDescrField);

        tariffCodeField = GuiTools.createSimpleTextItem(Msg.getMessage("bras.tariff.code"), "", 255);
        tariffCodeField.setId(DomId.EDIT_TARIFF_DIALOG_TARIFF_CODE.getId());
        Hint.alphanumeric()
                .note(Msg.getMessage("view.tariff.hint.code"))
                .addTo(tariffCodeField);

        domainField = GuiTools.createAttrDomainBrasItem(Cache.getAttrByName("Cyberix-Domain"));
        domainField.setId(DomId.EDIT_TARIFF_DIALOG_DOMAIN.getId());

        // Starts the manager on the box's current value, the portal type, and the listener below
        // keeps it in step with later changes.
        tariffTypeManager = new TariffTypeManager(domainField, Tariff.Type.getName(tariffTypeBox.getValue().toString()));

        tariffTypeBox.addValueChangeListener((Property.ValueChangeListener & Serializable)
                e -> tariffTypeManager.setCurrentType(Tariff.Type.getName(tariffTypeBox.getValue().toString())));

        // Create tariff dialog
        Panel comp = createEditPanel();
        // The dialog is keyed to the tariff tab so its locking applies to this tab.
        dialog = new LockingDialog<>("Item", comp, TabManId.tariff);
        dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        dialog.getOkButton().setId(DomId.EDIT_TARIFF_DIALOG_CONFIRM.getId());
        dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        dialog.getCancelButton().setId(DomId.EDIT_TARIFF_DIALOG_CANCEL.getId());
        dialog.setListener(this);

        grid = new TariffGrid(itemSorter);
        final UserInfo user = CurrentUser.get();
        Log.FILE.debug("TariffPanel:: current user = " + user);
        // Without write rights no selection listener is added, so selection changes do not re-run
        // applyRights.
        boolean canWrite = user.isWrite(TAB_MAN_ID);
        Log.FILE.debug("TariffPanel:: ID:%s; isWrite = %b", getId(), canWrite);
        if (canWrite) {
            Log.FILE.debug("TariffPanel:: addSelectionListener");

            grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
                Collection selected = grid.getSelectedRows();
                Log.FILE.debug("TariffPanel.select: selected = " + selected);
                // Only zero or several selected rows clear the crud's current row; a single
                // selection is passed on by the Edit button, not here.
                if (selected == null || selected.size() != 1) {
                    tariffCrud.rowSelected(null);
                }
                applyRights();
            });
        }

        final AbstractOrderedLayout topLayout = createTopBar(tariffTypeBox, filterNameField, domainFieldFilter, tariffCrud, grid);
        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));
    }

    @Override
    public void reload() {
        // Refreshes the filter widget's domain choice before the crud reloads data.
        domainFieldFilter.selectLastDomains();
        tariffCrud.reloadData();
    }

    /**
     * Builds the filter row and the button row; it also assigns exportBtn, newTariffButton,
     * editButton and deleteButton, which is why applyRights checks them for null. The filter and
     * domain parameters are the same widgets held in filterNameField and domainFieldFilter.
     */
    private VerticalLayout createTopBar(ComboBox tariffTypeBox, TextField filterField, LightDomainWidget domainField, final CyberixCrud adminCrud, final CyberixGrid adminGrid) {
        FilterLayout filter = new FilterLayout();

        tariffTypeBox.addStyleName("light-ui-combobox");
        filter.addComponent(tariffTypeBox);

        filterField.setWidth("100px");
        dropPaginationOnValueChanged(filterField);
        filter.addComponent(filterField);

        dropPaginationOnValueChanged(domainField);
        filter.addComponent(domainField);
        exportBtn = LightUITools.createExportButton(tariffCrud);
        // Reflects the grid's row count at the moment the bar is built.
        exportBtn.setEnabled(grid.getContainer().getItemIds().size() != 0);

        // Cancels any open item and resets the name and domain filters; the tariff type is left as
        // it is. It then reloads and redraws through dropPaginationIfNecessary with this panel's
        // pager.
        Button clearButton = LightUITools.createClearButton(() -> {
            adminCrud.cancelItem();
            filterNameField.setValue("");
            domainFieldFilter.setValue(null);

            dropPaginationIfNecessary(pageWidget, () -> {
                this.reload();
                this.rewrite();
            });
        });

        Button reloadButton = LightUITools.createReloadButton(() -> dropPaginationIfNecessary(pageWidget, () -> {
            this.reload();
            this.rewrite();
        }));

        ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportBtn);
        buttonPanel.addComponent(LightUITools.createDivider(30));
        newTariffButton = LightUITools.createButton("view.client.button.add");
        newTariffButton.setIcon(FontAwesome.PLUS_CIRCLE);
        newTariffButton.setId(DomId.BUTTON_ADD.getId());
        newTariffButton.setDescription(Msg.getMessage("view.msg.button.descr.addtariff"));
        // Asks the crud for a new item, then reloads.
        newTariffButton.addClickListener((Button.ClickListener & Serializable) event -> {
            adminCrud.newItem();
            reload();
        });
        buttonPanel.addComponent(newTariffButton);

        editButton = LightUITools.createButton("view.users.button.edit");
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.edittariff"));
        // Exactly one selected row is handed to the crud, which then reloads; zero or several rows
        // show the same error notification.
        editButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            final List<Role> selected = (List) adminGrid.getSelectedRows();
            if (selected != null && !selected.isEmpty()) {
                if (selected.size() == 1) {
                    adminCrud.rowSelected(selected.get(0));
                    adminCrud.reloadData();
                }
                else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
                }
            }
            else {
                  GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            }
        });
        buttonPanel.addComponent(editButton);

        deleteButton = LightUITools.createButton("view.users.button.delete");
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deletetariff"));
        // The selection is taken when the button is clicked and passed with requestToDelete to
        // Locker.doIfNotLocked for the tariff tab.
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            final Collection selected = adminGrid.getSelectedRows();
            Locker.doIfNotLocked(TabManId.tariff, () -> requestToDelete(selected), selected);
        });
        buttonPanel.addComponent(deleteButton);

        final VerticalLayout totalPanel = new VerticalLayout();
        totalPanel.setSpacing(true);
        totalPanel.addComponent(GuiTools.createTopBar(filter, buttonPanel));
        return totalPanel;
    }

    /**
     * An empty collection returns without a dialog. Several tariffs produce a message with their
     * count, for example 3, and a single tariff produces one with its name; the actual deletion
     * runs only from the dialog's confirm action.
     */
    public void requestToDelete(Collection<Tariff> tariffs) {
        if (tariffs.isEmpty()) {
            return;
        }

        String dTitle = Msg.getMessage("view.tariff.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");

        String dMessage;
        if (tariffs.size() > 1) {
            dMessage = Msg.getMessage("view.tariff.delete.list.confirm.message", tariffs.size());
        }
        else {
            Tariff tariff = tariffs.iterator().next();
            dMessage = Msg.getMessage("view.tariff.delete.confirm.message", tariff.getName());
        }

        DeleteDialog<Tariff> ddialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk, Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> deleteTariffs(tariffs));

        ddialog.show(TabManId.tariff, tariffs);
    }

    /**
     * The count of removed records is the tariff count minus the error count. For example, 5
     * tariffs with 2 errors reports 3 removed, lists both errors and uses a warning; 2 tariffs
     * with 2 errors reports 0 removed. Because the sizes are then equal, changed is false and no
     * reload happens.
     */
    private void deleteTariffs(Collection<Tariff> tariffs) {
        try {
            Collection<String> errors = tariffCrud.deleteTariffs(tariffs);
            boolean changed = (tariffs.size() != errors.size());
            StringBuilder notification = new StringBuilder(100);
            Notification.Type type = Notification.Type.HUMANIZED_MESSAGE;
            notification.append(tariffs.size() - errors.size()).append(" ").append(Msg.getMessage("view.msg.records")).append(" ").append(Msg.getMessage("view.msg.removed"));
            if (!errors.isEmpty()) {
                notification.append('\n');
                notification.append(Msg.getMessage("view.msg.error.while.remove"));
                for (String error : errors) {
                    notification.append('\n').append(error);
                }
                type = Notification.Type.WARNING_MESSAGE;
            }

            GuiTools.showNotification(notification.toString(), type);
            // editItem(null) only logs, so this opens no dialog; together with the cleared
            // selection and fragment parameter it leaves nothing pointing at deleted rows.
            clearSelection();
            editItem(null);
            tariffCrud.setFragmentParameter("");
            if (changed) {
                reload();
            }
        }
        catch (Exception e) {
            // Any failure is shown as an error notification and logged, and selection and fragment
            // are left as they were.
            GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            Log.L.info("Delete tariffs " + tariffs + " error : " + e.getMessage(), e);
        }
    }

    @Override
    protected void applyRights() {
        final UserInfo userInfo = CurrentUser.get();

        final Collection selected = grid.getSelectedRows();
        Log.FILE.debug("applyRights. ID:%s; selected = %s", getId(), selected);

        boolean write = userInfo.isWrite(TAB_MAN_ID);
        Log.FILE.debug("applyRights. isWrite = " + write);

        boolean enabled = write && selected != null && selected.size() == 1;
        Log.FILE.debug("applyRights. enabled for Edit = " + enabled);

        if (editButton != null) {
            editButton.setEnabled(enabled);
        }

        enabled = write && selected != null && selected.size() > 0;
        Log.FILE.debug("applyRights. enabled for Delete = " + enabled);

        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }

        if (newTariffButton != null) {
            newTariffButton.setEnabled(userInfo.isWrite(TAB_MAN_ID));
        }
    }

    /**
     * Page number and page length are read from the pager, which is rebuilt in showItems.
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    /**
     * Returns the raw text of the name filter, which the Clear button sets to an empty string.
     */
    public String getNameFilterText() {
        return (String) filterNameField.getValue();
    }

    public String getTableName() {
        return grid.getName();
    }

    /**
     * A null result is shown as an empty list with a total of 0. The pager gets the total item
     * size from ListInfo rather than the size of the list shown, so it can offer pages beyond the
     * current one. Selection is cleared after setItems.
     */
    public void showItems(ListInfo<Tariff> tariffsInfo) {
        Collection<Tariff> list;
        long size;
        if (tariffsInfo == null) {
            list = new ArrayList<>();
            size = 0;
        }
        else {
            list = tariffsInfo.getItems();
            size = tariffsInfo.getItemSize();
        }
        grid.setItems(list);
        clearSelection();
        pageWidget.setRowCount(size);
        pageWidget.rewrite();
    }

    @Override
    public void rewrite() {
        super.rewrite();
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public TabManId getTabManId() {
        return TAB_MAN_ID;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.tariff.title");
    }

    /**
     * Covers only the four common fields; the BRAS manager's field errors are cleared separately
     * in clearDialogComponentErrors and onClose.
     */
    public void clearComponentErrors() {
        tariffNameField.setComponentError(null);
        tariffCodeField.setComponentError(null);
        tariffDescrField.setComponentError(null);
        domainField.setComponentError(null);
    }

    /**
     * A null tariff is only logged and no dialog opens. Otherwise the panel for the current filter
     * type is shown, the widgets are cleared and then filled. A tariff with an empty name is
     * treated as new; any other is reloaded from the crud first, and if it is gone the dialog
     * shows its not-found error instead. The dialog keeps the object passed in, not the reloaded
     * copy, and onClose later reads it back as oldTariff.
     */
    public void editItem(Tariff tariff) {
        Log.FILE.debug("Start. tariff = " + tariff);
        try {
            if (tariff == null) {
                Log.FILE.info("Tariff for edit is Null.");
            }
            else {
                dialog.setObject(tariff);
                switchDialogPanels();
                clearDialogWidgets();

                if (isNewTariff(tariff)) {
                    createNewTariff(tariff);
                }
                else {
                    tariff = reloadTariff(tariff);
                    editExistingTariff(tariff);
                }
                clearDialogComponentErrors();
                dialog.show();
            }
        }
        catch (NbiObjectNotFoundException ignore) {
            dialog.stopOpeningAndShowObjectNotFoundError();
        }
        catch (Exception e) {
            Log.FILE.warn("Tariff = " + tariff + "; " + e);
            GuiTools.showErrorNotification(e.toString());
        }
        Log.FILE.debug("Finish. tariff = " + tariff);
    }

    private Tariff reloadTariff(Tariff tariff) throws NbiObjectNotFoundException {
        tariff = tariffCrud.reloadItem(tariff);
        return tariff;
    }

    private void clearDialogComponentErrors() {
        tariffTypeManager.getBrasManager().clearComponentErrors();
        clearComponentErrors();
    }

    /**
     * Name and code are disabled, so the Tariff built in onClose carries the same name and code as
     * before. The stored domain string is wrapped as a single Domain for the picker.
     */
    private void editExistingTariff(Tariff tariff) {
        dialog.setCaption(tariffTypeManager.getEditTariffTitle(tariff.getName()));
        tariffNameField.setValue(tariff.getName());
        tariffCodeField.setValue(tariff.getCode());
        tariffDescrField.setValue(tariff.getDescr());
        domainField.setValue(Collections.singleton(new Domain(tariff.getDomain())));
        tariffTypeManager.initEditDialog();
        tariffTypeManager.setValueFromObjectToGui(tariff);
        tariffNameField.setEnabled(false);
        tariffCodeField.setEnabled(false);
    }

    /**
     * Enables OK and unlocks name and code for input. After initAddDialog, 1200 goes into the
     * interim-interval field as text and 3600L into the idle-timeout field.
     */
    private void createNewTariff(Tariff tariff) {
        dialog.setCaption(tariffTypeManager.getCreateTariffTitle());
        dialog.setOkButtonEnabled(true, null);
        tariffNameField.setEnabled(true);
        tariffCodeField.setEnabled(true);
        Log.L.debug("EditRole: ADD. tariff = " + tariff);
        tariffTypeManager.initAddDialog();
        tariffTypeManager.getBrasManager().getAcctInterimIntervalField().setValue(String.valueOf(1200));
        tariffTypeManager.getBrasManager().getIdleTimeoutField().setValue(3600L);
    }

    /**
     * Decides "new" from an empty name, while onClose decides it from a null dialog object or an
     * empty code.
     */
    private boolean isNewTariff(Tariff tariff) {
        return StringTools.isEmpty(tariff.getName());
    }

    private void clearDialogWidgets() {
        tariffNameField.clear();
        tariffCodeField.clear();
        tariffDescrField.clear();
        domainField.setValue(null);
        tariffTypeManager.clearEditDialog();
    }

    /**
     * Uses the type chosen in the filter box, not the tariff's own data: PCRF shows the BRAS panel
     * and frees the dialog height, and every other type shows the portal panel.
     */
    private void switchDialogPanels() {
        switch (Tariff.Type.getName(tariffTypeBox.getValue().toString())) {
            case PCRF:
                editDialogBrasPanel.setVisible(true);
                editDialogPortalPanel.setVisible(false);
                dialog.setHeightUndefined();
                break;
            default:
                editDialogBrasPanel.setVisible(false);
                editDialogPortalPanel.setVisible(true);
                break;
        }
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        boolean needClose = true;
        Log.L.debug("Close dialog: responseType = %s; nameField = %s", responseType, tariffNameField.getValue());
        if (responseType == SimpleDialog.ResponseType.OK) {
            StringBuilder validateError = new StringBuilder();
            clearComponentErrors();
            tariffTypeManager.getBrasManager().clearComponentErrors();
            commonValidate(validateError);
            tariffTypeManager.validateEditDialog(validateError);

            Log.L.debug("Close dialog: validateError = " + validateError);
            if (validateError.length() == 0) {
                final Tariff oldTariff = dialog.getObject();
                final Tariff newTariff = new Tariff(tariffNameField.getValue(), tariffCodeField.getValue(),
                        domainField.getStringValue(), tariffDescrField.getValue());
                // A null dialog object or an empty code counts as create; anything else is an edit
                // of oldTariff.
                final boolean createNew = (oldTariff == null || StringTools.isEmpty(oldTariff.getCode()));
                boolean opRes;
                try {
                    if (createNew) {
                        opRes = tariffCrud.addTariff(newTariff);
                    }
                    else {
                        opRes = tariffCrud.editTariff(newTariff, oldTariff);
                    }
                }
                catch (CyberixException ee) {
                    Log.L.warn("Save tariff error. Tariff = " + dialog.getObject() + "; NameField = " + tariffNameField.getValue() + "; " + ee);
                    GuiTools.showErrorNotification(Msg.getMessage("view.tariff.save.error", ee.getMessage()));
                    return false;
                }
                catch (Exception e) {
                    Log.L.warn("Save tariff system error. Tariff = " + dialog.getObject() + "; NameField = " + tariffNameField.getValue(), e);
                    GuiTools.showErrorNotification(Msg.getMessage("view.tariff.save.error", e.getMessage()));
                    return false;
                }
                dialog.setObject(null);
                if (opRes) {
                    if (createNew) {
                        tariffCrud.addTariffLocal(newTariff); // update locally
                    }
                    else {
                        tariffCrud.editTariffLocal(newTariff); // update locally
                    }
                }
                reload();
            }
            else {
                needClose = false;
                Log.L.debug("Close dialog: validateError = " + validateError);
            }
        }
        return needClose;
    }

    /**
     * Appends one line per failing field to validateError and marks the field with a component
     * error. An empty name is raised inside the try so it goes through the same handlers as a
     * validator failure, and it also fails the length-1-to-64 pattern below, so it yields two
     * messages.
     */
    private void commonValidate(StringBuilder validateError) {
        try {
            if (StringTools.isEmpty(tariffNameField.getValue())) {
                throw new MessageException(Msg.getMessage("msg.error.value_is_empty"));
            }
            tariffNameField.validate();
        }
        catch (Validator.InvalidValueException ve) {
            Log.L.info("Role name validation error. Name = " + tariffNameField + "; " + ve);
            validateError.append(tariffNameField.getCaption());
            validateError.append(" : ");
            validateError.append(ve.getMessage());
            validateError.append('\n');
        }
        catch (Exception e) {
            Log.L.error("Role name error. Name = "+ tariffNameField, e);
            validateError.append(tariffNameField.getCaption());
            validateError.append(" : ");
            validateError.append(e.getMessage());
            validateError.append('\n');
            ErrorMessage errorMessage = new SystemError(e.getMessage());
            tariffNameField.setComponentError(errorMessage);
        }

        // Name allows 1 to 64 letters, digits, spaces, dots and underscores, while the code
        // pattern below drops the underscore. For example, "Gold_1" passes as a name but would
        // fail as a code.
        if (!tariffNameField.getValue().matches("[a-zA-Z0-9 \\._]{1,64}")) {
            String message = Msg.getMessage("portal.tariff.error.name");
            validateError.append("\nNAME error = ");
            validateError.append(message);
            tariffNameField.setComponentError(new SystemError(message));
        }
        // Rejects a description that CyberixValidation flags as DOM-based script content.
        if (CyberixValidation.isDOMBasedXSS(tariffDescrField.getValue())) {
            String message = Msg.getMessage("portal.tariff.error.descr");
            validateError.append("\nDESCRIPTION error = ");
            validateError.append(message);
            tariffDescrField.setComponentError(new SystemError(message));
        }
        if (!tariffCodeField.getValue().matches("[a-zA-Z0-9 \\.]{1,64}")) {
            String message = Msg.getMessage("bras.tariff.error.code");
            validateError.append("\nCODE error = ");
            validateError.append(message);
            tariffCodeField.setComponentError(new SystemError(message));
        }
        // At least one domain must be chosen.
        if (domainField.getValue().isEmpty()) {
            String message = Msg.getMessage("bras.tariff.error.enter.domain");
            validateError.append("\nDOMAIN error = ");
            validateError.append(message);
            domainField.setComponentError(new SystemError(message));
        }
    }

    /**
     * Field order in the dialog is name, description, code and domain, followed by both type
     * sub-panels. Both sub-panels are always added, and switchDialogPanels decides which one is
     * visible.
     */
    private Panel createEditPanel() {
        final Layout vertPanel = new VerticalLayout();
        final Panel panel = new Panel(vertPanel);

        tariffNameField.clear();
        tariffNameField.setComponentError(null);
        vertPanel.addComponent(tariffNameField);
        vertPanel.addComponent(tariffDescrField);
        tariffCodeField.setRequired(true);
        vertPanel.addComponent(tariffCodeField);
        vertPanel.addComponent(domainField);
        editDialogBrasPanel = tariffTypeManager.getBrasManager().createEditPanel();
        vertPanel.addComponent(editDialogBrasPanel);
        editDialogPortalPanel = tariffTypeManager.getPortalManager().createEditPanel();
        vertPanel.addComponent(editDialogPortalPanel);

        return panel;
    }

    public Tariff.Type getTariffType() {
        return Tariff.Type.getName(tariffTypeBox.getValue().toString());
    }

    /**
     * Returns null when no domain is chosen and otherwise uses only the first domain. With nested
     * domains enabled a dot is put in front, so "west" becomes ".west".
     */
    public String getDomainFilterText() {
        Collection<Domain> domains = domainFieldFilter.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        String domain = domains.iterator().next().getName();
        return domainFieldFilter.isNestedDomainsEnabled() ? ("." + domain) : domain;
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    /**
     * Exports the grid's contents with a semicolon as the field separator.
     */
    @Override
    public StringBuilder getCsvReport() {
        return ExportTools.exportGridV2(grid, ';');
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    public TariffTypeManager getTariffTypeManager() {
        return tariffTypeManager;
    }

    /**
     * This DOM id comes from a separate constant, not from TAB_MAN_ID, which sets the panel id in
     * the constructor.
     */
    @Override
    public DomId getDomId() {
        return DomId.TAB_WIFI_USERS_TARIFF;
    }
}
