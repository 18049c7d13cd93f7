/*
 * Runs the administration tab that lists client accounts, lets an operator create, clone, edit or
 * delete them, and exports them. The constructor and applyRights decide which toolbar buttons show
 * and are enabled, while the grid and the ClientCrud supply the rows. createEditPanel builds one
 * widget per cached attribute into the shared widgets map once, and editUser then clears and
 * refills those same widgets for each open of the dialog. On save, processSaveItem hands the name
 * field, the widgets and the role to ClientDataService. Deletion and export also go through
 * ClientCrud and ClientDataService, and time zones are shown as offset-prefixed labels built by
 * getTimeZone.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.validator.RegexpValidator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.field.RoleField;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.CommonFilterParams;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration2;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.RoleTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.SSOProviderTypes;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

/**
 * Ties the generic item panel to UserInfo rows; the role, create-date and email-notify widgets are
 * held in fields because the dialog shows, hides or fills them differently for new, cloned and
 * existing accounts.
 */
public class AdminClientPanel extends AdminItemPanel<UserInfo> {
    public static final String VIEW_NAME = "AdminClient";
    private ClientCrud clientCrud;
    private RoleField roleField;
    private Button sendButton;
    private Button ssoSyncButton;
    private AbstractAttrWidget createDateWidget;
    private AbstractAttrWidget emailNotifyWidget;

    public AdminClientPanel() {
        super("view.users.filter.login.name", Cache.AttrExistType.user, TabManId.authUser, true);
        newUserButton.setDescription(Msg.getMessage("view.msg.button.descr.addsysuser"));
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.editsysuser"));
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deletesysuser"));
        copyButton.setDescription(Msg.getMessage("view.msg.button.descr.clonesysuser"));
        copyButton.setCaption(Msg.getMessage("view.msg.button.clonesysuser"));
        // Under this SSO provider type the four editing buttons are hidden, so accounts cannot be
        // changed from this tab at all; applyRights still sets their enabled state, but hidden
        // buttons stay hidden.
        if (ssoEnabled && SSOProviderTypes.KEYCLOAK.getName().equalsIgnoreCase(ssoProvider)) {
            newUserButton.setVisible(false);
            editButton.setVisible(false);
            deleteButton.setVisible(false);
            copyButton.setVisible(false);
        }
        this.sendButton = LightUITools.createButton("view.users.button.send");
        this.sendButton.setIcon(FontAwesome.SEND);
        this.sendButton.setId(DomId.BUTTON_SEND.getId());
        this.sendButton.addClickListener((Button.ClickListener & Serializable) event -> {
            SendNotificationDialog sendNotificationDialog = new SendNotificationDialog(Msg.getMessage("view.users.button.send"));
            sendNotificationDialog.show();
        });
        // The send button is added in every configuration, whatever the SSO settings.
        buttonPanel.addComponent(this.sendButton);
        // The sync button exists only under this other SSO provider type, so ssoSyncButton stays
        // null otherwise and must not be used unguarded.
        if (ssoEnabled && SSOProviderTypes.RTK.getName().equalsIgnoreCase(ssoProvider)) {
            this.ssoSyncButton = LightUITools.createButton("view.users.button.ssosync");
            this.ssoSyncButton.setIcon(FontAwesome.SEND);
            this.ssoSyncButton.setId(DomId.BUTTON_SSO_SYNC.getId());
            this.ssoSyncButton.addClickListener((Button.ClickListener & Serializable) event -> {
                SsoSyncDialog ssoSyncDialog = new SsoSyncDialog(Msg.getMessage("view.users.button.ssosync"));
                ssoSyncDialog.show();
            });
            buttonPanel.addComponent(this.ssoSyncButton);
        }
        Log.FILE.debug("AdminClientView:: Finish.");
        // The dialog buttons get fixed DOM ids so the UI can address them the same way on every
        // build.
        this.dialog.getOkButton().setId(DomId.EDIT_ADMIN_USER_DIALOG_CONFIRM.getId());
        this.dialog.getCancelButton().setId(DomId.EDIT_ADMIN_USER_DIALOG_CANCEL.getId());
        getDomainFilterText();
    }

    @Override
    protected void init() {
        // The role combo is created here rather than in createEditPanel, because createEditPanel
        // wraps this existing instance into the role widget it builds.
        roleField = new RoleField(Msg.getMessage("view.user.roletitle"), false);
        roleField.setId(DomId.EDIT_ADMIN_USER_DIALOG_ROLE.getId());
        if (ssoEnabled && SSOProviderTypes.RTK.getName().equalsIgnoreCase(ssoProvider)) {
            // Under this SSO provider type, email becomes mandatory for every non-admin role and
            // optional for admin roles or when no role is chosen. The lookup runs on each change,
            // so it always reaches the email widget currently in the map and does nothing if none
            // was built.
            roleField.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
                AbstractAttrWidget emailWidget = widgets.get("Operator-Email");
                if (emailWidget != null) {
                    Object newRoleValue = valueChangeEvent.getProperty().getValue();
                    if (newRoleValue != null) {
                        String role = newRoleValue.toString();
                        emailWidget.setMandatory(!RoleTools.isAdminRole(role));
                    } else {
                        emailWidget.setMandatory(false);
                    }
                }
            });
        }
    }

    @Override
    protected void processDeleteItem(Collection selected) {
        // The raw Collection from the base class is passed on unchecked; deleteUser treats its
        // elements as UserInfo.
        deleteUser(selected);
    }

    @Override
    protected CyberixGrid createGrid(UserItemSorter itemSorter) {
        // The grid is kept in the inherited field because applyRights, the export and the CSV
        // report all read it from there.
        this.grid = new ClientGrid(itemSorter);
        return this.grid;
    }

    @Override
    protected CyberixCrud<UserInfo> createCrud() {
        // Keeps the concrete ClientCrud so the deletion, reload and filter calls below can reach
        // its own methods.
        clientCrud = new ClientCrud(this);
        return clientCrud;
    }

    @Override
    protected CyberixCrud<UserInfo> getCrud() {
        return clientCrud;
    }

    @Override
    protected ExportButton createExportButton() {
        return new ExportButton<>(new WorkerConfiguration2<UserInfo, CommonFilterParams>(getName(), getCaption(),
                () -> ExportTools.convertingMapFromGrid(grid),
                () -> clientCrud.getFilter(),
                (filterParams, pageNumber, pageSize) -> {
                    // Fetches one export page; getClients takes the page size before the page
                    // number, so the argument order here differs from the lambda's own parameters.
                    ListInfo<UserInfo> listInfo = ClientDataService.getInstance()
                            .getClients(filterParams.getName(), filterParams.getDomain(), pageSize, pageNumber, filterParams.getOrderType());
                    return new ArrayList<>(listInfo.getItems());
                },
                (filterParams, pageNumber, pageSize) -> {
                    // Counts the export rows by asking for a page of size 0 and reading the total
                    // from getItemSize, so no rows need to be loaded.
                    ListInfo<UserInfo> listInfo = ClientDataService.getInstance()
                            .getClients(filterParams.getName(), filterParams.getDomain(), 0, 1, filterParams.getOrderType());
                    return listInfo.getItemSize();
                }));
    }

    /**
     * Builds the dialog body: the name field first, then the attribute widgets in
     * AdminClientDialogFieldOrder order, with the role widget placed right after the password. Any
     * exception is logged and shown as an error on the panel, which is still returned so the
     * dialog can open.
     */
    @Override
    protected Layout createEditPanel(boolean useEnableCheckbox, Cache.AttrExistType existType) {
        VerticalLayout vertPanel = new VerticalLayout();
        vertPanel.setMargin(true);
        try {
            UserInfo ownRole = CurrentUser.get();
            vertPanel.setSizeFull();
            GuiTools.preventChildFieldsFromAutoFill(vertPanel);

            this.nameField.setRequired(true);
            this.nameField.setId(DomId.EDIT_ADMIN_USER_DIALOG_LOGIN.getId());
            vertPanel.addComponent(this.nameField);

            // Clearing first means a rebuild never keeps widgets, or widgetsByName lookups, from
            // an earlier build.
            this.widgets.clear();

            AbstractAttrWidget widgetRole = GuiTools.createAttrRoleItem(roleField, useEnableCheckbox, true, false);
            // Walks every attribute group known to the cache and skips groups, then single
            // attributes, that do not apply to this existType.
            for (Cache.AuthGroups group : Cache.AuthGroups.values()) {
                List<NbiAuthAttr> list = Cache.getAttrList().get(group.getNbiName());
                if (!hasAttr(list, existType))
                    continue;
                for (NbiAuthAttr authAttr : list) {
                    Log.L.debug("NbiAuthAttr = " + DumpTools.printNbiAuthAttr(authAttr));
                    if (!hasAttr(authAttr, existType)) {
                        continue;
                    }
                    // The type is lowercased so it can match the enum constants. An unknown type,
                    // for example "ipaddr" if no constant has that name, falls back to a plain
                    // string widget and is logged rather than failing the whole panel.
                    String typeStr = authAttr.getType().toLowerCase();
                    AttrValueType type;
                    try {
                        type = AttrValueType.valueOf(typeStr);
                    } catch (IllegalArgumentException ignored) {
                        type = AttrValueType.string;
                        Log.L.info("Illegal type of attribute %s: %s", authAttr.getName(), typeStr);
                    }
                    // Create component
                    AbstractAttrWidget widget;
                    switch (type) {
                        case integer -> {
                            widget = GuiTools.createAttrNumberItem(authAttr, useEnableCheckbox);
                        }
                        case boolAllow, bool -> {
                            widget = GuiTools.createAttrCheckBoxItem(authAttr, useEnableCheckbox, ownRole);
                        }
                        case domain -> {
                            widget = GuiTools.createAttrDomainItem(authAttr, useEnableCheckbox, true, false, null);
                        }
                        default -> {
                            widget = createStringAttrWidget(authAttr, useEnableCheckbox);
                        }
                    }
                    widget.setWidth("100%");
                    // The map key is the attribute name; editExistingUser and editCloneUser later
                    // find widgets by the names found on the user's attributes.
                    widgets.put(authAttr.getName(), widget);
                    if (authAttr.getName().equals("Cyberix-User-Create-Date")) {
                        createDateWidget = widget;
                    }

                    if ("Operator-Email-Notify".equals(authAttr.getName())) {
                        emailNotifyWidget = widget;
                    }
                }

            }
            // Layout order comes from the enum, not from the cache order; a widget that was not
            // built comes back from getWidgetByCaption as null.
            for (AdminClientDialogFieldOrder l : AdminClientDialogFieldOrder.values()) {
                vertPanel.addComponent(getWidgetByCaption(l.getAttrName()));
                if (l.getAttrName().equals("Cleartext-Password")) {
                    vertPanel.addComponent(widgetRole);
                }
            }
        } catch (Exception e) {
            Log.L.info("Exception on createEditPanel: " + e);
            vertPanel.setComponentError(new SystemError("Create dialog error", e));
        }

        return vertPanel;
    }

    /**
     * Starts from a text widget and then customises it by attribute name; for the expiry and
     * timezone attributes the widget is replaced outright, so the text widget and its field are
     * dropped for those two. Attributes not named here keep the plain text widget.
     */
    private AbstractAttrWidget createStringAttrWidget(NbiAuthAttr authAttr, boolean useEnableCheckbox) {
        AbstractAttrWidget widget = GuiTools.createAttrTextItem(authAttr, useEnableCheckbox);
        // The cast assumes createAttrTextItem always wraps a TextField, and it runs before the
        // switch for every string attribute.
        TextField field = (TextField) widget.getField();
        switch (authAttr.getName()) {
            case "Cleartext-Password" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_PASSWORD.getId());
                widget.setMandatory(true);
                TextField pwd = (TextField) widget.getField();
                // Accepts 1 to 253 printable ASCII characters, the same range the hint button
                // below describes to the user.
                pwd.addValidator(new RegexpValidator("^[\\x20-\\x7e]{1,253}$", AdminLangLabel.ILLEGAL_PASSWORD.text()));
                // Turning immediate off keeps the value on the client until the form is submitted,
                // so validation runs at save time rather than on each keystroke.
                pwd.setImmediate(false);
                AttributeExtension ae = new AttributeExtension();
                ae.extend(pwd);
                // Sets the HTML input type to password so the browser masks the typed characters.
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.password.name());
                new HintButtonForTextField().length(1, 253)
                        .onlyAsciiPrintable(true)
                        .addTo((AbstractField) pwd);
            }
            case "Operator-Family" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_FAMILY.getId());
                widget.setMandatory(true);
                AttributeExtension ae = new AttributeExtension();
                ae.extend(field);
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
                new HintButtonForTextField().length(1, 253)
                        .lowercase(true)
                        .uppercase(true)
                        .special("-")
                        .addTo((AbstractField) field);
            }
            case "Operator-Name" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_OPNAME.getId());
                widget.setMandatory(true);
                AttributeExtension ae = new AttributeExtension();
                ae.extend(field);
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
                new HintButtonForTextField().length(1, 253)
                        .lowercase(true)
                        .uppercase(true)
                        .special("- ")
                        .addTo((AbstractField) field);
            }
            case "Operator-Email" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_EMAIL.getId());
                AttributeExtension ae = new AttributeExtension();
                ae.extend(field);
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
                field.setInputPrompt("example@example.ru");
                Hint.emailRegex()
                        .length(1, 253)
                        .addTo((AbstractField) field);
            }
            case "Operator-Phone" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_PHONE.getId());
                widget.setMandatory(true);
                widget.setDescription(authAttr.getDescription());
                AttributeExtension ae = new AttributeExtension();
                ae.extend(field);
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
                field.setInputPrompt("79123456789");
                Hint.phoneRegex()
                        .addTo((AbstractField) field);
                // The phone pattern is read from application settings under
                // view.users.phoneregexp, so the accepted format can change without a code change.
                field.addValidator(new RegexpValidator(
                        App.getInstance().getSettings().get("view.users.phoneregexp", null),
                        Msg.getMessage("msg.error.value.wrong")));
                field.setImmediate(false);
            }
            case "Operator-Description" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_DESCRIPTION.getId());
                AttributeExtension ae = new AttributeExtension();
                ae.extend(field);
                ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
                new Hint().maxLength(253)
                        .addTo((AbstractField) field);
            }
            case "Cyberix-User-Expires" -> {
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_END_DATE.getId());
                DateField end = GuiTools.createDateFieldItem(
                        Msg.getMessage("view.users.column.end"),
                        "yyyy-MM-dd HH:mm:ss",
                        Resolution.SECOND,
                        "end");
                // A date-time field with second resolution replaces the text widget, so the expiry
                // is edited as a date and not as free text.
                widget = new AbstractAttrWidget(authAttr, (AbstractField) end, useEnableCheckbox);

            }
            case "Cyberix-User-Timezone" -> {
                widget = GuiTools.createAttrComboBoxItem(authAttr, useEnableCheckbox);
                widget.setId(DomId.EDIT_ADMIN_USER_DIALOG_UTC.getId());
                widget.setMandatory(true);
                ComboBox utc = (ComboBox) widget.getField();
                // Fills the combo with every zone label from getAllZoneIds, then preselects a
                // fixed default zone rendered through the same getTimeZone format so it matches
                // one of those entries.
                utc.addItems(getAllZoneIds());
                AbstractField fieldComboBox = widget.getField();
                ComboBox tf = (ComboBox) fieldComboBox;
                TimeZone defaultTimezone = TimeZone.getTimeZone("Europe/Moscow");
                tf.setValue(getTimeZone(defaultTimezone));
            }

        }
        return widget;
    }

    /**
     * A required role is checked only while the role field is enabled; when editExistingUser has
     * disabled it, the save still proceeds and passes the current, possibly null, role value
     * through.
     */
    @Override
    protected void processSaveItem(TextField nameField, Map<String, AbstractAttrWidget> widgets, UserInfo item) throws CyberixException {
        if (roleField.isEnabled()) {
            if (roleField.getValue() == null) {
                throw new CyberixException(null, new Object[]{Msg.getMessage("view.users.edit.roles.empty.error")});
            }
        }
        ClientDataService.getInstance().saveClient(nameField, widgets, item, (String) roleField.getValue());
    }

    /**
     * Builds one confirmation text for a single account and another for several, each followed by
     * a Locker description; an empty selection returns before any dialog is shown.
     */
    public void deleteUser(Collection<UserInfo> users) {
        if (users.isEmpty()) return;

        String dTitle = Msg.getMessage("view.users.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage;

        if (users.size() > 1) {
            dMessage = Msg.getMessage("view.users.delete.list.confirm.message", users.size());
            dMessage += "\n" + Locker.getDescription(users, "");
        } else {
            UserInfo user = users.iterator().next();
            dMessage = Msg.getMessage("view.users.delete.confirm.message", user.getLogin());
            dMessage += "\n" + Locker.getDescription(user, "");
        }

        // Runs only after the user confirms. Clearing the selection, resetting the fragment and
        // reloading must come after the delete so the grid no longer shows removed rows, and
        // editUser(null) only logs. Any failure is shown as an error notification and logged, and
        // the grid is left as it was.
        DeleteDialog<UserInfo> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk, Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {
            try {
                String msg = clientCrud.deleteUser(users);
                showSaveNotification(msg);
                clearSelection();
                editUser(null);
                clientCrud.setFragmentParameter("");
                clientCrud.reloadData();
                rewrite();
            } catch (Exception e) {
                GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                Log.L.info("Delete users " + users + " error : " + e.getMessage(), e);
            }
        });

        deleteDialog.show(TabManId.authUser, users);
    }

    /**
     * Opens the edit dialog in one of three modes: a new account with an empty login is a blank
     * create, a new account with a login is a clone of that source, and an account with an id is
     * reloaded from the server and edited.
     */
    void editUser(UserInfo userInfo) {
        Log.FILE.debug("Start. user = %s", userInfo);
        try {
            if (userInfo != null) {
                // The license check runs before anything is cleared, so a refused create leaves
                // the dialog untouched and only shows the error.
                checkLicense(userInfo);
                dialog.setObject(userInfo);
                dropComponentError();
                // Clearing before filling keeps values from the previously edited account from
                // leaking into the next one; it also re-enables and shows the role field for each
                // open.
                clearDialogComponents();
                if (isNewUser(userInfo)) {
                    if (!StringTools.isEmpty(userInfo.getLogin())) {
                        roleField.setValue(editCloneUser(userInfo));

                    } else {
                        editNewUser();
                    }
                } else {
                    // The server copy replaces the grid row, so the dialog shows current data; if
                    // the account has since been removed, the not-found branch below reports it
                    // instead of opening.
                    userInfo = reloadUser(userInfo);
                    roleField.setValue(editExistingUser(userInfo));
                }
                dialog.show();
            } else {
                Log.FILE.debug("Client for edit is Null");
            }
        } catch (NbiObjectNotFoundException ignored) {
            dialog.stopOpeningAndShowObjectNotFoundError();
            dialog.setObject(null);
        } catch (Exception e) {
            Log.FILE.info("Exception on user edit = " + userInfo + "; " + e);
            GuiTools.showErrorNotification(e.getMessage());
        }
        Log.FILE.debug("Finish. user = " + userInfo);
    }

    private UserInfo reloadUser(UserInfo userInfo) throws NbiObjectNotFoundException {
        userInfo = clientCrud.reloadItem(userInfo);
        return userInfo;
    }

    /*
    Edit user
     */
    private String editExistingUser(UserInfo userInfo) {
        // Fills the dialog from a stored account: the login is locked, the attribute widgets take
        // the account's values, and the expiry and role controls are limited when the account has
        // no role. Returns that role, which editUser puts into the role field.
        UserInfo currentUser = CurrentUser.get();
        dialog.setCaption(Msg.getMessage("view.client.edit.title", userInfo.getLogin()));
        String role;
        if (createDateWidget != null) {
            createDateWidget.setVisible(true);
        }
        // With SSO enabled the email-notify widget is hidden when editing an existing account.
        if (ssoEnabled && emailNotifyWidget != null) {
            emailNotifyWidget.setVisible(false);
        }
        this.nameField.setEnabled(false);
        this.nameField.setValue(userInfo.getLogin());
        //Get values
        for (NbiAttr roleAttr : userInfo.getAttrList()) {
            // Attributes with no matching widget are skipped, so extra server attributes do
            // nothing here.
            AbstractAttrWidget widget = Tools.getWidgetByName(this.widgets, roleAttr.getName());
            if (widget != null)
                widget.setValueFromNbiAttr(roleAttr);
        }

        AbstractAttrWidget widget = Tools.getWidgetByName(this.widgets, "Cyberix-User-Expires");
        if (userInfo.getRole() == null)
            widget.setEnabled(false);
        else
            widget.setEnabled(true);

        // TimeZone
        Optional<NbiAttr> attr = userInfo.getAttrList().stream().filter(nbiAttr -> nbiAttr.getName().equals("Cyberix-User-Timezone")).findFirst();
        // The zone comes from the account's timezone attribute, or from the server's default zone
        // when the account has none. An id Java does not recognise turns into GMT through
        // TimeZone.getTimeZone.
        AbstractAttrWidget widgetUTC = Tools.getWidgetByName(this.widgets, "Cyberix-User-Timezone");
        AbstractField fieldComboBox = widgetUTC.getField();
        ComboBox tf = (ComboBox) fieldComboBox;
        String id;
        if (attr.isEmpty()) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            id = timeZone.getID();
        } else {
            id = attr.orElseGet(NbiAttr::new).getValue();
        }
        TimeZone timeZone = TimeZone.getTimeZone(id);
        tf.setValue(getTimeZone(timeZone));

        // Locks the role field when the operator edits their own account, so they cannot change
        // their own role.
        if (userInfo.getId().equals(currentUser.getId())) {
            this.roleField.setEnabled(false);
        }
        // An account without a role gets no role control at all, and its expiry field was disabled
        // above.
        if (userInfo.getRole() == null) {
            this.roleField.setEnabled(false);
            this.roleField.setVisible(false);
        }
        role = userInfo.getRole();

        return role;
    }

    /*
    Add new user
     */
    private void editNewUser() {
        // Prepares a blank create: the login can be typed, the create date is hidden, and email
        // notification is switched on by default.
        dialog.setCaption(Msg.getMessage("view.client.create.title"));
        this.nameField.setEnabled(true);
        if (createDateWidget != null) {
            createDateWidget.setVisible(false);
        }
        if (emailNotifyWidget != null) {
            emailNotifyWidget.setValue("1");
            emailNotifyWidget.setVisible(true);
        }

        AbstractAttrWidget widgetUTC = Tools.getWidgetByName(this.widgets, "Cyberix-User-Timezone");
        AbstractField fieldComboBox = widgetUTC.getField();
        ComboBox tf = (ComboBox) fieldComboBox;
        // The fixed default zone is applied only when the combo holds no value after clearing, so
        // a value that is already set is kept.
        if (tf.getValue() == null) {
            TimeZone defaultTimezone = TimeZone.getTimeZone("Europe/Moscow");
            tf.setValue(getTimeZone(defaultTimezone));
        }
    }

    private String editCloneUser(UserInfo userInfo) {
        // Copies every attribute of the source account into the widgets but leaves the login
        // editable, so a new name must be given; the caption shows the source login.
        dialog.setCaption(Msg.getMessage("view.client.clone.title") + "  " + userInfo.getLogin());
        this.nameField.setEnabled(true);
        String role;
        if (createDateWidget != null) {
            createDateWidget.setVisible(false);
        }
        if (ssoEnabled && emailNotifyWidget != null) {
            emailNotifyWidget.setVisible(false);
        }
        //Get values
        for (NbiAttr roleAttr : userInfo.getAttrList()) {
            AbstractAttrWidget widget = Tools.getWidgetByName(this.widgets, roleAttr.getName());
            if (widget != null)
                widget.setValueFromNbiAttr(roleAttr);
        }

        AbstractAttrWidget widget = Tools.getWidgetByName(this.widgets, "Cyberix-User-Expires");
        // As in editExistingUser, the expiry can be edited only when the source account has a
        // role.
        widget.setEnabled(userInfo.getRole() != null);

        // TimeZone
        Optional<NbiAttr> attr = userInfo.getAttrList().stream().filter(nbiAttr -> nbiAttr.getName().equals("Cyberix-User-Timezone")).findFirst();
        // Same zone choice as for existing accounts: the source's timezone attribute, else the
        // server's default zone.
        AbstractAttrWidget widgetUTC = Tools.getWidgetByName(this.widgets, "Cyberix-User-Timezone");
        AbstractField fieldComboBox = widgetUTC.getField();
        ComboBox tf = (ComboBox) fieldComboBox;
        String id;
        if (attr.isEmpty()) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            id = timeZone.getID();
        } else {
            id = attr.get().getValue();
        }
        TimeZone timeZone = TimeZone.getTimeZone(id);
        tf.setValue(getTimeZone(timeZone));

        role = userInfo.getRole();
        return role;
    }

    /**
     * Resets every widget, the login and the role, and undoes the disabling and hiding that
     * editExistingUser may have applied to the role field.
     */
    private void clearDialogComponents() {
        this.widgets.values().forEach(AbstractAttrWidget::clear);
        this.nameField.clear();
        this.roleField.clear();
        this.roleField.setEnabled(true);
        this.roleField.setVisible(true);
    }

    /*
    Checks the License
     */
    private void checkLicense(UserInfo userInfo) throws Exception {
        // Only creates are limited. With a licensed size of 10, rowcount 9 passes and rowcount 10
        // throws, so the table cannot grow past the licensed size.
        if (isNewUser(userInfo)) {
            if (rowcount >= App.getInstance().getSize()) {
                throw new MessageException(Msg.getMessage("view.client.add.error.licence", App.getInstance().getSize()));
            }
        }
    }

    private boolean isNewUser(UserInfo userInfo) {
        // An account counts as new when StringTools.isEmpty reports its id as empty, which is true
        // of blank and cloned items that have not been saved yet.
        return StringTools.isEmpty(userInfo.getId());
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
    public String getCaption() {
        return TabManId.authUser.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.authUser.getDescr();
    }

    @Override
    protected void applyRights() {
        // Recomputes the toolbar state from the operator's write right on this tab and from the
        // current grid selection.
        UserInfo info = CurrentUser.get();

        Collection selected = grid.getSelectedRows();

        Log.FILE.debug("applyRights. ID:%s; selected = %s", getId(), selected);

        boolean userCanModify = info.isWrite(getTabManId());
        Log.FILE.debug("applyRights. isWrite = %b", userCanModify);

        // Editing needs write rights and exactly one selected row.
        boolean allowEdit = userCanModify && ((selected != null) && (selected.size() == 1));
        Log.FILE.debug("applyRights. enabled for Edit = %b", allowEdit);
        if (editButton != null)
            editButton.setEnabled(allowEdit);

        boolean allowClone = (selected != null) && (selected.size() == 1);
        Log.FILE.debug("applyRights. enabled for Clone = %b", allowClone);
        if (copyButton != null)
            copyButton.setEnabled(allowEdit);

        // Deletion needs write rights, at least one selected row, none of them the operator's own
        // login, and a role on every selected account.
        boolean isContainUser = containUser(selected, info);
        boolean isHasRole = hasRole(selected);
        boolean allowDelete = userCanModify

                && ((selected != null) && (selected.size() > 0) && (!isContainUser) && isHasRole);
        Log.FILE.debug("applyRights. enabled for Delete = %b", allowDelete);
        if (deleteButton != null)
            deleteButton.setEnabled(allowDelete);

        // Once rowcount reaches the licensed size, the create button is disabled and its tooltip
        // switches to the limit message, matching the check in checkLicense.
        boolean maxusers = rowcount >= App.getInstance().getSize();
        if (newUserButton != null) {
            newUserButton.setEnabled(!maxusers && userCanModify);
            newUserButton.setDescription(Msg.getMessage(maxusers ? "view.msg.button.descr2.addsysuser"
                    : "view.msg.button.descr.addsysuser"));
        }
    }

    @Override
    public StringBuilder getCsvReport() {
        // The CSV export uses a semicolon as separator.
        return ExportTools.exportGridV2(grid, ';');
    }

    public Button getExportBtn() {
        return exportBtn;
    }


    @Override
    protected void dropComponentError() {
        // The role field is outside the widgets the base class resets, so its error is cleared
        // here as well.
        super.dropComponentError();
        roleField.setComponentError(null);
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_ADMIN_CLIENT;
    }

    @Override
    protected void validateWidgets(StringBuilder validateError) {
        // Adds the role check to the base validation; the message goes into validateError and also
        // marks the role field itself, and is skipped while the field is disabled.
        super.validateWidgets(validateError);

        // Validate control roleField box
        if (roleField.isEnabled()) {
            if (roleField.getValue() == null) {
                String str = Msg.getMessage("view.users.edit.roles.error.notSelected");
                validateError.append("\nerror = ").append(str);
                roleField.setComponentError(new SystemError(str));
            }
        }

    }

    /**
     * Linear search by attribute name over the widgets map; returns null when no widget carries
     * that name.
     */
    public AbstractAttrWidget getWidgetByCaption(String caption) {
        for (AbstractAttrWidget w : widgets.values()) {
            if (w.getAttrName().equals(caption)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Compares by login, not by id, so a row with the operator's login counts as the operator;
     * non-UserInfo elements are ignored and an empty selection gives false.
     */
    public boolean containUser(Collection selected, UserInfo info) {
        List<Object> userList = new ArrayList<>();
        userList.addAll(selected);
        for (Object o : userList) {
            if (o instanceof UserInfo userInfo) {
                if (userInfo.getLogin().equals(info.getLogin()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as one selected account has a null role; an empty selection, or one
     * with no UserInfo elements, gives true.
     */
    public boolean hasRole(Collection selected) {
        List<Object> userList = new ArrayList<>();
        userList.addAll(selected);
        for (Object o : userList) {
            if (o instanceof UserInfo) {
                UserInfo info = (UserInfo) o;
                if (info.getRole() == null)
                    return false;
            }
        }
        return true;
    }

    /**
     * Formats a zone's raw offset, daylight saving ignored, as a signed label. For +5:30 the
     * offset of 19800000 ms gives hours 5 and minutes 330 - 300 = 30, so "(+05:30) Asia/Kolkata".
     * For -3:30 the hours are -3 and the minutes -210 + 180 = -30, which abs turns into 30, so
     * "(-03:30) America/St_Johns". A whole-hour zero offset gives "(+00:00) id".
     */
    private static String getTimeZone(TimeZone tz) {
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours);

        minutes = Math.abs(minutes);

        String result;
        if (hours > 0) {
            result = "(+%02d:%02d) %s".formatted(hours, minutes, tz.getID());
        } else if (hours < 0) {
            result = "(-%02d:%02d) %s".formatted(Math.abs(hours), minutes, tz.getID());
        } else {
            result = "(+00:00) %s".formatted(tz.getID());
        }

        return result;
    }

    /**
     * Builds the combo entries: every available zone id except those containing "GMT", sorted by
     * raw offset from west to east. List.sort is stable, so ids with the same offset keep the
     * order TimeZone.getAvailableIDs returned.
     */
    private ArrayList<String> getAllZoneIds() {
        ArrayList<String> resultList = new ArrayList<>();
        List<TimeZone> timeZones = new ArrayList<>();

        String[] ids = TimeZone.getAvailableIDs();
        for (String id : ids) {
            if (!id.contains("GMT")) {
                timeZones.add(TimeZone.getTimeZone(id));
            }
        }

        timeZones.sort(Comparator.comparingInt(TimeZone::getRawOffset));

        for (TimeZone instance : timeZones) {
            resultList.add(getTimeZone(instance));
        }

        return resultList;
    }

    /**
     * Reloading goes through the inherited adminCrud, which this panel expects to be its
     * ClientCrud, and passes false to reloadUsers.
     */
    @Override
    protected void reloadData() {
        ((ClientCrud) adminCrud).reloadUsers(false);
    }
}
