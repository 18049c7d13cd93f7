/*
 * An abstract tabbed table view for admin items, made of a filter bar, a paged grid, a row of
 * buttons and a locking edit dialog. Subclasses supply the grid, the CRUD object, the edit layout,
 * the export button, and the save and delete logic. The constructor runs init and createCrud
 * first, while nameField, the filters and the page widget are still null. It then wires the page
 * widget, the filters and the buttons so that each change runs reload and then rewrite. showItems
 * and its variants refill the grid, clear the selection and redraw the pager. applyRights enables
 * buttons from the current user's write right and the selection size, and onClose validates and
 * saves the dialog input.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Layout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.validator.RegexpValidator;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.ILock;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.vaadin.alump.materialicons.MaterialIcons;

@SuppressWarnings({"deprecation", "unused"})
public abstract class AdminItemPanel<T extends ILock> extends SimpleTableView<T>
        implements ITabbedView, SimpleDialog.Listener, ICsvFormatter {
    // Built with adminCrud::reloadData as its callback; getOrderFieldName and getOrderType read
    // their values from it.
    protected final UserItemSorter itemSorter;
    protected final VaadinPageWidget pageWidget;
    // The instance returned by createCrud. The page widget callback, the clear button, the add,
    // edit and copy buttons and the selection listener all use it, while enter and reload go
    // through getCrud instead.
    protected final CyberixCrud<T> adminCrud;
    protected final LockingDialog<T> dialog;
    // Validated and cleared in onClose and passed to processSaveItem; nothing in this class adds
    // entries, so its contents come from subclasses.
    protected final Map<String, AbstractAttrWidget> widgets = new HashMap<>();
    protected final TextField nameField;

    protected Button reloadButton;
    protected Button clearButton;
    protected Button newUserButton;
    protected Button editButton;
    protected Button deleteButton;
    protected Button exportBtn;

    protected Button copyButton;
    protected final TextField filterLoginField;
    protected final LightDomainWidget filterDomainField;
    private final TabManId tabManId;

    protected ButtonsLayout buttonPanel;
    // Written only by setRowCount; the pager row count shown to users is set separately on
    // pageWidget.
    protected int rowcount = 0;

    // Both SSO values are read from the system config only when the SSO search panel was
    // requested; otherwise they stay false and null and the panel is not built.
    protected boolean ssoEnabled = false;
    protected String ssoProvider = null;
    private boolean showSsoUserSearchPanel;

    // Called by the delete button with the raw grid selection, after Locker.tryLock returned
    // anything but DENY.
    protected abstract void processDeleteItem(Collection items);

    // Called once from the constructor with editable set to false; the returned layout becomes the
    // dialog content.
    protected abstract Layout createEditPanel(boolean editable, final Cache.AttrExistType existType);

    // Called once after itemSorter exists; the returned grid gets the selection listener and is
    // placed in the tab layout.
    protected abstract CyberixGrid createGrid(UserItemSorter userItemSorter);

    protected abstract CyberixCrud<T> createCrud();

    /**
     * Returns a CRUD instance of the tab.
     *
     * @return an CyberixCrud instance
     */
    protected abstract CyberixCrud<T> getCrud();

    protected abstract ExportButton createExportButton();

    // Runs from onClose only when validation produced no text. A thrown exception shows a
    // notification and keeps the dialog open.
    protected abstract void processSaveItem(TextField nameField, Map<String, AbstractAttrWidget> widgets, T object) throws CyberixException;

    // Runs first in the constructor, before adminCrud, pageWidget, nameField, itemSorter and the
    // filter fields are assigned.
    protected abstract void init();

    // nameFieldKey is a message key used as both the login filter prompt and the name field
    // caption; existType is passed only to createEditPanel.
    public AdminItemPanel(final String nameFieldKey,
                          final Cache.AttrExistType existType,
                          final TabManId tabManId,
                          boolean showSsoUserSearchPanel) {
        this.tabManId = tabManId;
        setId(tabManId.getId());
        setSizeFull();
        addStyleName("user-view");

        this.showSsoUserSearchPanel = showSsoUserSearchPanel;
        if (showSsoUserSearchPanel) {
            // Boolean.valueOf gives false for a missing value or for any text other than true,
            // ignoring case.
            this.ssoEnabled = Boolean.valueOf(App.getInstance().getSystemConfig().get(Setting.SSO_ENABLED.getKey()));
            // String.valueOf turns a missing value into the text null rather than a null
            // reference.
            this.ssoProvider = String.valueOf(App.getInstance().getSystemConfig().get(Setting.SSO_REST_PROVIDER_VENDOR.getKey()));
        }

        init();
        adminCrud = createCrud();
        // The pager is given reloadData as its callback, which reloads through adminCrud rather
        // than through getCrud.
        pageWidget = new VaadinPageWidget(this::reloadData);

        // Typing a page number reloads the data and redraws the view.
        pageWidget.getCurrentPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });

        this.filterLoginField = new TextField();
        filterLoginField.setInputPrompt(Msg.getMessage(nameFieldKey));
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());

        this.filterDomainField = new LightDomainWidget(true, true, false, null,
                DomainGroupID.ACCESS_RULES);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());
        /*
         * Name
         */
        nameField = new TextField();
        nameField.setCaption(Msg.getMessage(nameFieldKey));
        nameField.setWidth("100%");
        nameField.setRequired(true);
        // Accepts 1 to 64 characters drawn from word characters, space, dot, at sign and hyphen;
        // for example, ann.lee@net passes, while a/b and an empty value fail.
        nameField.addValidator(new RegexpValidator("[\\w \\.@\\-]{1,64}", Msg.getMessage("msg.error.value.wrong")));
        // The hint lists the same special characters that the regex allows beyond word characters.
        Hint.common().special(" .-_@").addTo(nameField);

        itemSorter = new UserItemSorter(adminCrud::reloadData, Tools.createSimpleFieldMap());

        /*
         * Grid
         */
        CyberixGrid adminGrid = createGrid(itemSorter);

        UserInfo user = CurrentUser.get();
        Log.FILE.debug("AdminItemPanel:: current user = " + user);
        boolean userWrite = user.isWrite(getTabManId());
        Log.FILE.debug("AdminItemPanel:: ID:%s; isWrite = %b", getId(), userWrite);
        // Only users with write rights get the selection listener, so for read-only users a
        // selection change never calls applyRights from here.
        if (userWrite) {
            Log.FILE.debug("AdminItemPanel:: addSelectionListener");
            adminGrid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
                Collection selected = adminGrid.getSelectedRows();
                Log.FILE.debug("AdminItemPanel.select: selected = " + selected);
                // Anything other than exactly one selected row clears the CRUD selection. A single
                // row is not passed on here; the edit button does that.
                if (selected == null || selected.size() != 1) {
                    adminCrud.rowSelected(null);
                }
                applyRights();
            });
        }
        /*
         * Top panel
         */
        AbstractOrderedLayout topLayout = createTopBar(adminCrud, adminGrid);
        /*
         * Edit panel
         */
        Layout comp = createEditPanel(false, existType);
        // The dialog is tied to this tab's id, and setListener(this) routes OK and cancel into
        // onClose.
        dialog = new LockingDialog<>("Item", comp, getTabManId());
        dialog.setResizable(true);
        dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        dialog.setListener(this);

        addComponent(GuiTools.createGridTabLayout(topLayout, adminGrid, pageWidget));
    }

    @Override
    public TabManId getTabManId() {
        return tabManId;
    }

    // Reloads and redraws on every value change of the given field.
    private void addEnterListener(TextField field) {
        field.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            reload();
            rewrite();
        });
    }

    private VerticalLayout createTopBar(CyberixCrud adminCrud, CyberixGrid adminGrid) {
        FilterLayout widgetPanel = new FilterLayout();
        /*
         * Filter user
         */
        addEnterListener(filterLoginField);
        filterLoginField.setStyleName("filter-textfield");
        filterLoginField.setWidth("100px");
        dropPaginationOnValueChanged(filterLoginField);
        widgetPanel.addComponent(filterLoginField);
        /*
         * Filter Domain
         */
        dropPaginationOnValueChanged(filterDomainField);
        widgetPanel.addComponent(filterDomainField);

        // Changing the page size reloads the data and redraws the view.
        pageWidget.getItemsPerPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });

        /*
         * Clear
         */
        clearButton = LightUITools.createClearButton(() -> {
            adminCrud.cancelItem();
            filterLoginField.setValue("");
            filterDomainField.setValue(null);
            reload();
            rewrite();
        });
        /*
         * Reload
         */
        reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });

        buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);

        /*
         * Export
         */
        exportBtn = createExportButton();
        buttonPanel.addComponent(exportBtn);

        buttonPanel.addComponent(LightUITools.createDivider(30));
        /*
         * Create user
         */
        newUserButton = LightUITools.createButton("view.client.button.add");
        newUserButton.setIcon(FontAwesome.PLUS_CIRCLE);
        newUserButton.setId(DomId.BUTTON_ADD.getId());
        // Add works without a selection; applyRights enables it whenever the user has write
        // rights.
        newUserButton.addClickListener((Button.ClickListener & Serializable) event -> adminCrud.newItem());

        buttonPanel.addComponent(newUserButton);
        /*
         * Edit
         */
        editButton = LightUITools.createButton("view.users.button.edit");
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        editButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // Exactly one selected row is sent to rowSelected. An empty, null or multiple
            // selection shows the same error notification instead.
            List<Role> selected = (List) adminGrid.getSelectedRows();
            if (selected != null && !selected.isEmpty()) {
                if (selected.size() == 1) {
                    adminCrud.rowSelected(selected.get(0));
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
                }
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            }
        });
        buttonPanel.addComponent(editButton);

        /*
         * Copy
         */
        copyButton = LightUITools.createButton("view.users.button.copy");
        copyButton.setIcon(FontAwesome.COPY);
        copyButton.setId(DomId.BUTTON_COPY.getId());
        copyButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // Uses the same one-row rule as edit, but calls rowCopy instead of rowSelected.
            List<Role> selected = (List) adminGrid.getSelectedRows();

            if (selected != null && !selected.isEmpty()) {
                if (selected.size() == 1) {
                    adminCrud.rowCopy(selected.get(0));
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.copy.error"));
                }
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.copy.error"));
            }
        });
        buttonPanel.addComponent(copyButton);

        /*
         * Delete
         */
        deleteButton = LightUITools.createButton("view.users.button.delete");
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            Collection selected = adminGrid.getSelectedRows();
            // Only a DENY result blocks the delete; any other lock result goes straight on to
            // processDeleteItem.
            Locker.Action action = Locker.tryLock(selected, getTabManId(), false);
            if (action != Locker.Action.DENY) {
                processDeleteItem(selected);
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.clients.locked"));
            }
        });
        buttonPanel.addComponent(deleteButton);

        // SSO user lookup panel
        if (this.showSsoUserSearchPanel && ssoEnabled && SSOProviderTypes.RTK.getName().equalsIgnoreCase(ssoProvider)) {
            Label ssoText = new Label(Msg.getMessage("view.users.sso.checkOnSSO.label"));
            ssoText.setSizeUndefined();
            TextField loginSsoCheckTextField = new TextField();

            Button ssoCheckUserBtn = LightUITools.createButton(Msg.getMessage("view.users.sso.checkOnSSO.button"));

            ssoCheckUserBtn.setIcon(MaterialIcons.SUPERVISOR_ACCOUNT);

            ssoCheckUserBtn.addClickListener((Button.ClickListener & Serializable) event -> {
                // The dialog title is the message text followed directly by the typed login, and
                // checkLogin receives that same value.
                SsoUserCheckDialog userCheckDialog =
                        new SsoUserCheckDialog(Msg.getMessage("view.users.sso.checkOnSSO.dialog.title") + loginSsoCheckTextField.getValue());
                userCheckDialog.checkLogin(loginSsoCheckTextField.getValue());
            });
            CssLayout ssoCheckUserPanel = new CssLayout();
            ssoCheckUserPanel.addStyleName("filter-layout");
            ssoCheckUserPanel.setSizeFull();
            ssoCheckUserPanel.addComponents(ssoText, loginSsoCheckTextField, ssoCheckUserBtn);

            VerticalLayout resultLayout = new VerticalLayout();
            resultLayout.setSpacing(true);
            resultLayout.setMargin(false);
            resultLayout.addComponents(widgetPanel, ssoCheckUserPanel, buttonPanel);
            return resultLayout;
        }

        return GuiTools.createTopBar(widgetPanel, buttonPanel);
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        boolean needClose = true;

        Log.L.debug("Close dialog: responseType = %s; nameField = %s", responseType, nameField.getValue());
        if (responseType == SimpleDialog.ResponseType.OK) {
            // Errors from a previous attempt are cleared first, so only the current input can mark
            // fields.
            dropComponentError();
            StringBuilder validateError = new StringBuilder();
            // =============================================
            // start validators
            // =============================================

            // 1. Name validator
            try {
                nameField.setComponentError(null);
                // An empty name is thrown as a MessageException, so it lands in the general catch.
                // For example, a blank name appends the caption, a colon and the empty-value
                // message, and also marks the field.
                if (StringTools.isEmpty(nameField.getValue())) {
                    throw new MessageException(Msg.getMessage("msg.error.value_is_empty"));
                }
                nameField.validate();
            } catch (Validator.InvalidValueException ve) {
                Log.L.info("Role name validation error. Name = " + nameField
                        + "; " + ve);

                validateError.append(nameField.getCaption());
                validateError.append(" : ");
                validateError.append(ve.getMessage());
                validateError.append('\n');
            } catch (Exception e) {
                Log.L.info("Role name error. Name = " + nameField
                        + "; " + e);
                validateError.append(nameField.getCaption());
                validateError.append(" : ");
                validateError.append(e.getMessage());
                validateError.append('\n');

                ErrorMessage errorMessage = new SystemError(e.getMessage());
                nameField.setComponentError(errorMessage);

            }

            // Each widget appends its own errors to the same builder, so a single non-empty result
            // blocks the save.
            validateWidgets(validateError);
            // =============================
            // end validators
            // =============================
            Log.L.debug("Close dialog: validateError = " + validateError);
            // The save runs only when no validator wrote any text.
            if (validateError.length() == 0) {
                try {
                    // The unchecked cast relies on the dialog holding the item being edited.
                    processSaveItem(nameField, widgets, (T) dialog.getObject());
                } catch (CyberixException ee) {
                    Log.L.info("Save role error. Role = " + dialog.getObject()
                                    + "; roleNameField = " + nameField + "; widgets = " +
                                    DumpTools.printMap(widgets),
                            ee);

                    GuiTools.showErrorNotification(ee.getMessage());
                    // A CyberixException shows its own message and keeps the dialog open.
                    return false;
                } catch (Exception e) {
                    Log.L.info("Save role system error. Role = " + dialog.getObject()
                                    + "; roleNameField = " + nameField + "; widgets = " +
                                    DumpTools.printMap(widgets),
                            e);

                    // Any other exception is wrapped in the save-error message and also keeps the
                    // dialog open.
                    GuiTools.showErrorNotification(Msg.getMessage("view.role.save.error", e.getMessage()));
                    return false;
                }

                // After a successful save the dialog object is cleared before the table reloads
                // and redraws.
                dialog.setObject(null);

                reload();
                rewrite();
            } else {
                needClose = false;
                Log.L.info("Close dialog: validateError = %s", validateError);
            }
        }

        return needClose;
    }

    // Returns true as soon as one attribute's exist value equals the given type name or both,
    // ignoring case. Null exist values are skipped, and an empty collection gives false; for
    // example, exist BOTH matches any type.
    protected boolean hasAttr(final Collection<NbiAuthAttr> attrs,
                              final Cache.AttrExistType existType) {
        boolean result = false;
        for (NbiAuthAttr nbiAuthAttr : attrs) {
            final String exist = nbiAuthAttr.getExist();
            if (exist != null && (exist.equalsIgnoreCase(existType.name()) ||
                    exist.equalsIgnoreCase(Cache.AttrExistType.both.name()))) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Uses the same test as the collection version, applied to one attribute.
    protected boolean hasAttr(final NbiAuthAttr attr,
                              final Cache.AttrExistType existType) {
        boolean result = false;
        final String exist = attr.getExist();
        if (exist != null && (exist.equalsIgnoreCase(existType.name()) ||
                exist.equalsIgnoreCase(Cache.AttrExistType.both.name()))) {
            result = true;
        }
        return result;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        try {
            getCrud().enter(event.getParameters());
        } catch (final Exception e) {
            GuiTools.showErrorNotification(e.getMessage());
        }
    }

    public void setRowCount(int rowcount) {
        this.rowcount = rowcount;
    }

    /**
     * Set/reset items in the table
     *
     * @param usersInfo an object with users list and total list size
     */
    public void showItems(ListInfo<T> usersInfo) {
        long size;
        Collection<T> list;

        if (usersInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = usersInfo.getItems();
            size = usersInfo.getItemSize();
        }

        Log.FILE.debug("showItems = \n%s", DumpTools.printCollection(list));

        grid.setItems(list);
        // Clearing the selection after the refill means applyRights-driven buttons never point at
        // a row that may no longer be shown.
        clearSelection();

        pageWidget.setRowCount(size);
        pageWidget.rewrite();

    }

    /**
     * Set/reset items in the table without records number calculation
     */
    public void showItemsWithoutNumber(ListInfo<T> usersInfo) {

        Collection<T> list = usersInfo == null ? new ArrayList<>() : usersInfo.getItems();

        Log.FILE.debug(() -> "showItems = \n" + DumpTools.printCollection(list));
        grid.setItems(list);

        clearSelection();

        pageWidget.rewrite();
    }

    // Sets the row count first so that the rewrite inside showItemsWithoutNumber shows the new
    // total.
    public void showItems(ListInfo<T> usersInfo, long listSize) {
        pageWidget.setRowCount(listSize);
        showItemsWithoutNumber(usersInfo);
    }

    @Override
    protected void applyRights() {
        UserInfo info = CurrentUser.get();
        Collection selected = grid.getSelectedRows();
        Log.FILE.debug("applyRights. ID:%s; selected = %s", getId(), selected);

        boolean write = info.isWrite(getTabManId());
        Log.FILE.debug("applyRights. isWrite = " + write);

        boolean b = write && selected != null && selected.size() == 1;
        Log.FILE.debug("applyRights. enabled for Edit = " + b);

        if (editButton != null) editButton.setEnabled(b);

        if (copyButton != null) copyButton.setEnabled(b);

        b = write && selected != null && selected.size() > 0;
        Log.FILE.debug("applyRights. enabled for Delete = " + b);
        if (deleteButton != null) deleteButton.setEnabled(b);

        if (newUserButton != null) newUserButton.setEnabled(info.isWrite(getTabManId()));


    }

    /*
     * getters filter
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getLoginFilterText() {
        return (String) filterLoginField.getValue();
    }

    // An empty selection gives null. Otherwise only the first domain is used, prefixed with a dot
    // when nested domains are enabled; for example, corp becomes .corp.
    public String getDomainFilterText() {
        Collection<Domain> domains = filterDomainField.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        String domain = domains.iterator().next().getName();
        return filterDomainField.isNestedDomainsEnabled() ? "." + domain : domain;
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    public String getTableName() {
        return grid.getName();
    }

    @Override
    public StringBuilder getCsvReport() {
        return null;
    }

    // Each widget appends its own messages to the shared builder; none of them throws to stop the
    // loop.
    protected void validateWidgets(StringBuilder validateError) {
        for (AbstractAttrWidget w : widgets.values()) {
            w.validate(validateError);
        }
    }

    // Clears both the inner field and the widget wrapper, since a validator may have marked either
    // one.
    protected void dropComponentError() {
        nameField.setComponentError(null);
        for (AbstractAttrWidget aw : widgets.values()) {
            aw.getField().setComponentError(null);
            aw.setComponentError(null);
        }
    }

    /**
     * Reloads data according to the view context.
     */
    protected void reloadData() {
        adminCrud.reloadData();
    }

    /**
     * Reloads currently displayed data (in the view context).
     */
    @Override
    public void reload() {
        filterDomainField.selectLastDomains();
        getCrud().reloadData();
    }

}
