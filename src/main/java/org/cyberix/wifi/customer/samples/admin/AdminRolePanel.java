/*
 * Shows roles in a grid, exports them page by page, and edits one role in a dialog built from the
 * authorization attribute groups held in Cache. editRole first resets the shared maps
 * (guiAvailables, portalAccessGuiAvailables, passGenOptions, resDBList) to their defaults. It then
 * fills them and the inline widgets from the role as reloaded from the data service. Buttons in
 * the edit panel open side dialogs for Wi-Fi GUI tab access, portal constructor access, password
 * generator options and allowed NBI methods, and each dialog writes its OK result back into one of
 * those maps. processSaveItem drops zero or default entries from the maps, collapses them when an
 * administrator box is ticked, and passes the rest with the inline widgets to RoleDataService.
 * createEditPanel has to run before editRole, because it creates the password generator and portal
 * maps that editRole clears and fills.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethod;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.CyberixCrudCmd;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.CommonFilterParams;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ViewDescriptionContainer;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.cyberix.wifi.customer.widget.BoolAttrWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

/**
 * Role admin view on top of AdminItemPanel. The grid, CRUD object, edit dialog, inline widget map
 * and buttons come from the base class, and this class adds the role-specific dialogs and the save
 * logic.
 */
public class AdminRolePanel extends AdminItemPanel<Role> {

    public static final String VIEW_NAME = "AdminRole";
    /**
     * Set by createCrud and used for the filter, reload, delete and fragment calls, so it is null
     * until the base class has asked for the CRUD.
     */
    private RoleCrud roleCrud;

    /**
     * Wi-Fi office GUI tab id mapped to its chosen access number. This is the map that
     * removeNullWiFiCabAttributes saves, so it only changes when editRole loads a role or the GUI
     * dialog is confirmed with OK.
     */
    private final Map<String, Integer> guiAvailables = new HashMap<>();
    /**
     * Portal constructor attribute name mapped to its access number, saved through
     * removeNullPortalAttributes. It is created anew in each createEditPanel call.
     */
    private Map<String, Integer> portalAccessGuiAvailables;
    /**
     * Password generator attribute name mapped to its raw string value. editRole resets each entry
     * to "" and removeNullPassGenWidgets treats "" as not set.
     */
    private Map<String, String> passGenOptions = new HashMap<>();
    /**
     * Access widgets for the Wi-Fi office tabs, keyed by tab id. The map is built once by
     * createGuiWidgets and keeps insertion order, so each view header row is followed by its own
     * tab rows when the dialog lists them.
     */
    private final Map<String, GuiTabAccessAttrWidget> boxs = new LinkedHashMap<>();
    /**
     * Access widgets for the portal constructor attributes, keyed by attribute name. It is null
     * until createEditPanel runs.
     */
    private Map<String, GuiTabAccessAttrWidget> portalAccessBoxs;
    /**
     * Password generator widgets keyed by attribute name. They are never placed in the edit panel
     * and only mirror the values chosen in the password generator dialog.
     */
    private Map<String, AbstractAttrWidget> passGenWidgets;
    /**
     * Attribute descriptors for the password generator widgets. The dialog is built from them, and
     * isPassGenAuthAttr matches role attributes against their names.
     */
    private Map<String, NbiAuthAttr> passGenNbiAttrs;
    private Button passwordGenButton;
    private Button guiButton;
    private Button portalGuiButton;
    private Button nbiButton;
    /**
     * Portal constructor group attributes loaded in createGuiWidgets. isPortalAuthAttr compares
     * role attribute names against this list.
     */
    private List<NbiAuthAttr> portalAuthAttrList;
    /**
     * Every NBI method the service allows, reloaded for each role in reloadNbiMethodsList and
     * offered in the NBI dialog.
     */
    private List<NbiAllowedMethod> allowedNbiMethods;
    /**
     * NBI method names that are saved as Cyberix-NBI-Method-Allowed values. It starts as a copy of
     * the role's stored methods and is replaced by the NBI dialog result.
     */
    private List<String> resDBList = new ArrayList<>();
    /**
     * The role's stored NBI methods as read from the data service, passed to the NBI dialog next
     * to resDBList.
     */
    private List<String> nbiMethodsAll = new ArrayList<>();
    /**
     * Computed in editRole before the dialog is shown. It also gates the OK button of every side
     * dialog opened afterwards, so a user who cannot save the role cannot accept changes in those
     * dialogs either.
     */
    private boolean isOKButtonsEnabled;

    /**
     * Sets up the base panel for the name attribute and role attributes under the authRole tab. It
     * then adds role-specific button tooltips and DOM ids for the edit dialog buttons.
     */
    public AdminRolePanel() {
        super("attr.name.name", Cache.AttrExistType.role, TabManId.authRole, false);

        newUserButton.setDescription(Msg.getMessage("view.msg.button.descr.addrole"));
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deleterole"));
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.editrole"));

        dialog.getOkButton().setId(DomId.EDIT_ROLE_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.EDIT_ROLE_DIALOG_CANCEL.getId());

        // Удаляем блок фильтрации по домену
        ((ComponentContainer) filterDomainField.getParent()).removeComponent(filterDomainField);
        Log.FILE.debug("AdminRoleView:: Finish.");
    }

    @Override
    protected void processDeleteItem(Collection selected) {
        // Every grid deletion goes through deleteUser, which asks for confirmation before anything
        // is removed.
        deleteUser(selected);
    }

    @Override
    protected CyberixGrid createGrid(UserItemSorter itemSorter) {
        // The grid is stored in the inherited field as well as returned, because export, CSV and
        // applyRights read it from there.
        grid = new RoleGrid(itemSorter);
        return grid;
    }

    @Override
    protected CyberixCrud<Role> createCrud() {
        roleCrud = new RoleCrud(this);
        return roleCrud;
    }

    @Override
    protected CyberixCrud<Role> getCrud() {
        return roleCrud;
    }

    @Override
    protected ExportButton createExportButton() {
        // Export pulls its column mapping from the grid and its filter from roleCrud. The page
        // lambda asks RoleDataService for one page of roles filtered by name and sorted by the
        // filter's order field and type, then wraps the items together with the total item count.
        return new ExportButton<>(new WorkerConfiguration<Role, CommonFilterParams>(getName(), getCaption(), () -> ExportTools.convertingMapFromGrid(grid),
                () -> roleCrud.getFilter(), (filterParams, pageNumber, pageSize) -> {
                    ListInfo<Role> listInfo = RoleDataService.getInstance().getRoles(filterParams.getName(), pageSize, pageNumber,
                            filterParams.getOrderField(), filterParams.getOrderType());
                    return new ExportProgress<>(new ArrayList<>(listInfo.getItems()), listInfo.getItemSize());
                }));
    }

    @Override
    protected Layout createEditPanel(boolean useEnableCheckbox, Cache.AttrExistType existType) {
        Log.FILE.debug("AdminRoleView::createEditPanel");
        UserInfo ownRole = CurrentUser.get();
        Layout vertPanel = new VerticalLayout();
        vertPanel.setSizeFull();
        // nameField and widgets are shared across calls, so both are reset before the form is
        // rebuilt.
        nameField.clear();
        nameField.setComponentError(null);
        nameField.setId(DomId.EDIT_ROLE_DIALOG_NAME.getId());
        vertPanel.addComponent(nameField);

        passwordGenButton = GuiTools.createButton("role.edit.passGen_tab.button.title", "role.edit.passGen_tab.button.descr");
        passwordGenButton.setIcon(FontAwesome.KEY);
        passwordGenButton.setSizeFull();
        passwordGenButton.setId(DomId.EDIT_ROLE_DIALOG_PASSGEN.getId());
        // Each button only opens its dialog. The dialogs read and write the state maps of this
        // panel rather than the inline widgets.
        passwordGenButton.addListener((Component.Listener & Serializable) event -> createPassGenDialog());

        nbiButton = GuiTools.createButton(Msg.getMessage("role.edit.nbi_tab.button.title"), "role.edit.nbi_tab.button.descr");
        nbiButton.setIcon(FontAwesome.BARS);
        nbiButton.setSizeFull();
        nbiButton.setId(DomId.EDIT_ROLE_DIALOG_GUI.getId());
        nbiButton.addListener((Component.Listener & Serializable) event -> createAllowedNbiMethodsDialog());

        guiButton = GuiTools.createButton("role.edit.gui_tab.button.title", "role.edit.gui_tab.button.descr");
        guiButton.setIcon(FontAwesome.BARS);
        guiButton.setSizeFull();
        guiButton.setId(DomId.EDIT_ROLE_DIALOG_GUI.getId());
        guiButton.addListener((Component.Listener & Serializable) event -> createWiFiAdminPanel());

        widgets.clear();
        // These four containers are recreated on every build. editRole and createGuiWidgets assume
        // they exist, so they must be assigned here before either runs.
        passGenWidgets = new LinkedHashMap<>();
        passGenNbiAttrs = new LinkedHashMap<>();
        portalAccessBoxs = new LinkedHashMap<>();
        portalAccessGuiAvailables = new HashMap<>();

        for (Cache.AuthGroups group : Cache.AuthGroups.values()) {
            List<NbiAuthAttr> list = Cache.getAttrList().get(group.getNbiName());
            if (hasAttr(list, existType)) {

                if (group.isNeedTitle()) {
                    Label label = new Label(Msg.getMessage("attr.group." + group.getNbiName() + ".title"));
                    label.addStyleName("h3");
                    label.addStyleName("colored");
                    vertPanel.addComponent(label);

                    if (group.equals(Cache.AuthGroups.wifi_personal_office)) {
                        vertPanel.addComponent(passwordGenButton);
                    }
                    if (group.getNbiName().equals(Cache.AuthGroups.portal_constructor.getNbiName())) {
                        // The portal button is created only while this group is being laid out, so
                        // it stays null when the portal constructor group has no title or no
                        // matching attributes.
                        portalGuiButton = GuiTools.createButton("role.edit.portal_gui_tab.button.title", "role.edit.portal_gui_tab.button.descr");
                        portalGuiButton.setIcon(FontAwesome.BARS);
                        portalGuiButton.setSizeFull();
                        portalGuiButton.setId(DomId.EDIT_ROLE_DIALOG_GUI.getId());
                        portalGuiButton.addListener((Component.Listener & Serializable) event -> createPortalPanel());

                        vertPanel.addComponent(portalGuiButton);
                    }

                }
                for (NbiAuthAttr authAttr : list) {
                    Log.L.debug("NbiAuthAttr = " + DumpTools.printNbiAuthAttr(authAttr));

                    // && binds tighter than ||, so three kinds of attribute are skipped here. Tab
                    // attributes outside the portal constructor group are edited in the GUI-tab
                    // dialog. Portal constructor tab attributes other than Cyberix-PC-Management are
                    // edited in the portal dialog. Password generator parameters are edited in
                    // their own dialog. The listed prefixes never get an inline widget.
                    if (authAttr.getType().equals(AttrValueType.tab.name()) && !group.getNbiName().equals(Cache.AuthGroups.portal_constructor.getNbiName())
                            || authAttr.getName().startsWith("Cyberix-User-Wi-Fi-Show-Ap-Ip")
                            || authAttr.getName().startsWith("Cyberix-User-Create-Quota")
                            || authAttr.getName().startsWith("Cyberix-Wi-Fi-Office-Read-Radius-User")
                            || authAttr.getName().startsWith("Cyberix-Wi-Fi-Office-Read-Write-Radius-User")
                            || authAttr.getName().startsWith("Cyberix-Wi-Fi-Office-Read-System-Settings")
                            || authAttr.getName().startsWith("Cyberix-Portal-Constructor-Read-Only")
                            || authAttr.getName().startsWith("Cyberix-Portal-Constructor-Read-Write")
                            || authAttr.getName().startsWith("Cyberix-Portal-Constructor-Superuser")
                            || authAttr.getName().startsWith("Cyberix-Built-In")
                            || isPassGenParams(authAttr)
                            || group.getNbiName().equals(Cache.AuthGroups.portal_constructor.getNbiName())
                            && !authAttr.getName().startsWith("Cyberix-PC-Management")
                            && authAttr.getType().equals(AttrValueType.tab.name())) {
                        continue;
                    }
                    // Boolean.parseBoolean returns false for null or any text other than "true",
                    // so a missing setting hides the support link widget just as an explicit false
                    // does.
                    if (authAttr.getName().startsWith("Cyberix-Support-Link")) {
                        boolean supportLinkEnabled = Boolean.parseBoolean(
                                App.getInstance().getSystemConfig().get(Setting.SUPPORT_LINK_ENABLED.getKey()));
                        if (!supportLinkEnabled) {
                            continue;
                        }
                    }
                    if (authAttr.getName().startsWith("Cyberix-Dpi-Link")) {
                        boolean dpiLinkEnabled = Boolean.parseBoolean(
                                App.getInstance().getSystemConfig().get(Setting.DPI_LINK_ENABLED.getKey()));
                        if (!dpiLinkEnabled) {
                            continue;
                        }
                    }
                    // NBI method attributes are edited in their own dialog. Attributes that
                    // hasAttr rejects for the current exist type get no widget.
                    if (authAttr.getName().startsWith("Cyberix-NBI-Method-Allowed") || !hasAttr(authAttr, existType)) {
                        continue;
                    }

                    AbstractAttrWidget widget;
                    String type = authAttr.getType();
                    // The widget kind follows the attribute type, compared without case. Integers
                    // get a number field whose tooltip is replaced by a digits-only hint carrying
                    // the attribute description. bool and boolAllow get a checkbox, and domain
                    // gets a mandatory domain picker. Any other type falls back to a text field.
                    if (type.equalsIgnoreCase(AttrValueType.integer.name())) {
                        widget = GuiTools.createAttrNumberItem(authAttr, useEnableCheckbox);
                        widget.getField().setDescription("");
                        new Hint().digits(true).note(authAttr.getDescription()).addTo(widget.getField());
                    } else if (type.equalsIgnoreCase(AttrValueType.bool.name()) || type.equalsIgnoreCase(AttrValueType.boolAllow.name())) {
                        widget = GuiTools.createAttrCheckBoxItem(authAttr, useEnableCheckbox, ownRole);

                        if (widget.getAttrName().equals("Cyberix-SoftWLC-Administrator")) {
                            // The cast binds tighter than the negation, so ticking the
                            // administrator box disables both access dialog buttons and unticking
                            // enables them again. This matches the save path, where a ticked
                            // administrator box discards the per-tab values anyway.
                            widget.addActionListener((Component.Listener & Serializable) event -> {
                                CheckBox cb = (CheckBox) event.getComponent();

                                portalGuiButton.setEnabled(!(Boolean) cb.getValue());
                                guiButton.setEnabled(!(Boolean) cb.getValue());
                            });
                        }
                    } else if (type.equalsIgnoreCase(AttrValueType.domain.name())) {
                        widget = GuiTools.createAttrDomainItem(authAttr, useEnableCheckbox, true, false, null);
                        widget.setMandatory(true);
                        widget.setId(DomId.EDIT_ROLE_DIALOG_DOMAIN.getId());
                    } else {
                        widget = GuiTools.createAttrTextItem(authAttr, useEnableCheckbox);
                    }
                    widget.setWidth("100%");
                    vertPanel.addComponent(widget);
                    this.widgets.put(authAttr.getName(), widget);
                }
            }
            // This sits outside the hasAttr check, so the GUI tab button is added after the Wi-Fi
            // personal office group even when that group showed no attributes.
            if (group.equals(Cache.AuthGroups.wifi_personal_office)) {
                vertPanel.addComponent(guiButton);
            }
        }

        Label label = new Label(Msg.getMessage("attr.nbi.title.name"));
        label.addStyleName("h3");
        label.addStyleName("colored");
        vertPanel.addComponent(label);
        vertPanel.addComponent(nbiButton);
        return vertPanel;
    }

    private void createPassGenDialog() {
        // The dialog receives passGenOptions as it stands. Values confirmed earlier in the same
        // edit are therefore shown again rather than the stored ones.
        final PasswordGenDialog dialog = new PasswordGenDialog(Msg.getMessage("role.edit.passGen_tab.button.title"),
                passGenNbiAttrs, passGenOptions);
        dialog.setHeight("80%");
        dialog.getOkButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CANCEL.getId());
        dialog.getOkButton().setEnabled(this.isOKButtonsEnabled);
        dialog.setListener(responseType -> {
            Log.L.debug(() -> "Close password generator dialog: responseType = " + responseType);
            if (responseType == SimpleDialog.ResponseType.OK) {
                // Returning false stops the listener before passGenOptions or any widget has been
                // changed.
                if (!dialog.validateWidgets()) {
                    return false;
                }
                Log.L.debug(() -> "Password generator dialog result: OK = " + DumpTools.printMap(passGenWidgets));
                // The dialog result replaces the options map, and each widget is brought in line
                // with it. Checkboxes take "1" or "true" as ticked, and text fields take the raw string.
                passGenOptions = dialog.getOptionsResult();
                for (Map.Entry<String, String> attr : passGenOptions.entrySet()) {
                    // The loop calls passGenWidgets.get for every key of the result. The dialog is
                    // therefore expected to return only keys that createPassGenWidgets registered.
                    passGenWidgets.get(attr.getKey()).setValue(attr.getValue());
                    AbstractField field = passGenWidgets.get(attr.getKey()).getField();
                    if (field instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) field;
                        checkBox.setValue(StringTools.parseBoolean(attr.getValue()));
                    } else if (field instanceof AbstractTextField) {
                        AbstractTextField textField = (AbstractTextField) field;
                        textField.setValue(attr.getValue());
                    }
                }
                Log.L.debug(() -> "Create new password generator options: passGenOptions = " + DumpTools.printMap(passGenOptions));
            }
            return true;
        });
        dialog.show();
    }

    private void createAllowedNbiMethodsDialog() {
        // resDBList is the working selection and nbiMethodsAll the stored one. allowedNbiMethods
        // is the full set offered.
        final AllowedNbiMethodsDialog dialog = new AllowedNbiMethodsDialog(Msg.getMessage("role.edit.nbi_tab.button.title"),
                resDBList, nbiMethodsAll, allowedNbiMethods);
        dialog.setHeight("60%");
        dialog.getOkButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CANCEL.getId());
        dialog.getOkButton().setEnabled(this.isOKButtonsEnabled);
        dialog.setListener(responseType -> {
            Log.L.debug(() -> "Close Nbi methods available dialog: responseType = " + responseType);
            if (responseType == SimpleDialog.ResponseType.OK) {
                Log.L.debug(() -> "Nbi methods available dialog result: resDBList = " + resDBList);
                LinkedHashSet<String> result = dialog.getResult();
                resDBList.clear();
                // A result that has as many entries as there are allowed methods leaves resDBList
                // empty. For example, with 12 allowed methods and all 12 ticked, no
                // Cyberix-NBI-Method-Allowed value is saved. With 3 of the 12 ticked, all 3 are
                // kept.
                if (allowedNbiMethods.size() != result.size()) {
                    resDBList.addAll(result);
                }
            }
            return true;
        });
        dialog.show();
    }

    private void createWiFiAdminPanel() {
        // The panel is rebuilt on every open from the shared boxs widgets, so widget state carries
        // over between openings.
        VerticalLayout panel = createGuiAvailablePanel();
        final SimpleDialog dialog = new SimpleDialog<>(Msg.getMessage("role.edit.gui_tab.button.title"), panel);
        dialog.getOkButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CANCEL.getId());
        dialog.getOkButton().setEnabled(this.isOKButtonsEnabled);
        dialog.setListener(responseType -> {
            Log.L.debug("Close GUI-available dialog: responseType = %s", responseType);
            if (responseType == SimpleDialog.ResponseType.OK) {
                Log.L.debug("GUI-available dialog result: boxs = %s", DumpTools.printMap(boxs));
                // guiAvailables is rebuilt from every widget in boxs, including the system and
                // authNas rows that the panel hides outside the root domain.
                guiAvailables.clear();
                for (GuiTabAccessAttrWidget attrWidget : boxs.values()) {
                    Log.L.debug("-- %s = %b", attrWidget.getId(), attrWidget.getValue());
                    if (attrWidget.getId() != null) {
                        guiAvailables.put(attrWidget.getId(), attrWidget.getValue().getNumber());
                    }
                }
                Log.L.debug("Create new GUI-available: guiAvailables = %s", DumpTools.printMap(guiAvailables));
            }
            return true;
        });
        dialog.show();
    }

    private void createPortalPanel() {
        // Same flow as the GUI dialog, but over portalAccessBoxs. An OK result replaces
        // portalAccessGuiAvailables.
        VerticalLayout panel = createPortalGuiAvailablePanel();
        final SimpleDialog dialog = new SimpleDialog<>(Msg.getMessage("role.edit.portal_gui_tab.button.title"), panel);
        dialog.getOkButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.SELECT_GUI_TABS_DIALOG_CANCEL.getId());
        dialog.getOkButton().setEnabled(this.isOKButtonsEnabled);
        dialog.setListener(responseType -> {
            Log.L.debug("Close GUI-available dialog: responseType = " + responseType);
            if (responseType == SimpleDialog.ResponseType.OK) {
                Log.L.debug("GUI-available dialog result: portalAccessBoxs = %s", DumpTools.printMap(portalAccessBoxs));
                portalAccessGuiAvailables.clear();
                for (GuiTabAccessAttrWidget portalAccessBox : portalAccessBoxs.values()) {
                    Log.L.debug("-- %s = %b", portalAccessBox.getId(),
                            portalAccessBox.getValue());
                    if (portalAccessBox.getId() != null) {
                        portalAccessGuiAvailables.put(portalAccessBox.getId(),
                                portalAccessBox.getValue().getNumber());
                    }
                }
                Log.L.debug("Create new GUI-available: guiAvailables = %s", DumpTools.printMap(portalAccessGuiAvailables));
            }
            return true;
        });
        dialog.show();
    }

    private VerticalLayout createGuiAvailablePanel() {
        // The header row shows one icon per GuiAccessType, fixed at 18px each, and each icon's
        // tooltip gives the access type name. The rows below are the tab widgets from boxs.
        VerticalLayout vertPanel = new VerticalLayout();

        HorizontalLayout header = new HorizontalLayout();
        header.setSpacing(true);
        for (GuiAccessType t : GuiAccessType.values()) {
            Label label = new Label();
            label.setContentMode(ContentMode.HTML);
            label.setValue(t.getIcon().getHtml());
            label.setDescription(t.getName());
            label.setWidth("18px");
            label.addStyleName("v-align-center");
            header.addComponent(label);
        }
        vertPanel.addComponent(header);
        String currentDomain = null;
        // The domain comes from the live value of the inline domain widget. Changing the domain in
        // the form before opening the dialog therefore changes which rows appear.
        AbstractAttrWidget widget = this.widgets.get("Cyberix-Domain");
        if (widget != null) {
            currentDomain = widget.getValueAsStr();
        }
        for (GuiTabAccessAttrWidget checkBox : boxs.values()) {
            // Each widget is set back to the last accepted value. A change followed by Cancel
            // leaves guiAvailables untouched, so the widgets show the last accepted values again
            // the next time the dialog opens.
            Integer initValue = guiAvailables.get(checkBox.getId());
            if (initValue != null) {
                checkBox.setValueNoAction(initValue);
            }
            // The system and authNas rows are shown only when DomainTools.containsRoot accepts the
            // current domain, and every other row is always shown. A null domain, when no domain
            // widget exists, goes to containsRoot as it is.
            if ((!checkBox.getId().equals(TabManId.system.getId()) && !checkBox.getId().equals(TabManId.authNas.getId()))
                    || DomainTools.containsRoot(currentDomain)) {
                vertPanel.addComponent(checkBox);
            } else {
                Log.L.debug("%s is allowed for root-domain only", checkBox.getId());
            }
        }
        return vertPanel;
    }

    private VerticalLayout createPortalGuiAvailablePanel() {
        UserInfo userInfo = CurrentUser.get();
        VerticalLayout vertPanel = new VerticalLayout();

        HorizontalLayout header = new HorizontalLayout();
        header.setSpacing(true);
        for (GuiAccessType t : GuiAccessType.values()) {
            Label label = new Label();
            label.setContentMode(ContentMode.HTML);
            label.setValue(t.getIcon().getHtml());
            label.setDescription(t.getName());
            header.addComponent(label);
        }
        vertPanel.addComponent(header);
        String currentDomain = null;
        AbstractAttrWidget widget = this.widgets.get("Cyberix-Domain");
        if (widget != null) {
            currentDomain = widget.getValueAsStr();
        }
        // Every row depends on the system settings widget being present. Without it the panel
        // holds only the icon header.
        GuiTabAccessAttrWidget systemSettingsWidget = portalAccessBoxs.get("Cyberix-PC-System-Settings");
        if (systemSettingsWidget != null) {
            // Only root users or superusers can change the system settings access for a role.
            systemSettingsWidget.getAccessField().setEnabled(userInfo.isRoot() || userInfo.isSuperuser());
            for (GuiTabAccessAttrWidget checkBox : portalAccessBoxs.values()) {
                // Portal management is left out here because it is an ordinary checkbox in the
                // edit form.
                if (checkBox.getId().equals("Cyberix-PC-Management")) {
                    continue;
                }
                Integer initValue = portalAccessGuiAvailables.get(checkBox.getId());
                if (initValue != null) {
                    checkBox.setValueNoAction(initValue);
                }
                if ((!checkBox.getId().equals(TabManId.system.getId()) && !checkBox.getId().equals(TabManId.authNas.getId()))
                        || DomainTools.containsRoot(currentDomain)) {
                    vertPanel.addComponent(checkBox);
                } else {
                    Log.L.debug("%s is allowed for root-domain only", checkBox.getId());
                }
            }
            systemSettingsWidget = portalAccessBoxs.get("Cyberix-PC-Portal-Appearance");
            // Option 0 of the portal appearance access group is disabled each time the panel
            // opens, which agrees with editRole presetting that attribute to READ_ONLY.
            OptionGroup optionGroup = systemSettingsWidget.getAccessField();
            optionGroup.setItemEnabled(0, false);
        }
        return vertPanel;
    }

    /**
     * Matches by name prefix, so names that only start with one of the three generator prefixes
     * also count. createEditPanel uses this check to keep such attributes out of the inline form.
     */
    private boolean isPassGenParams(NbiAuthAttr authAttr) {
        if (authAttr == null) {
            return false;
        }
        return (authAttr.getName().startsWith("Cyberix-User-Wi-Fi-Password-Length")
                || authAttr.getName().startsWith("Cyberix-User-Wi-Fi-Password-Digit-Only")
                || authAttr.getName().startsWith("Cyberix-User-Wi-Fi-PassGen-List-Characters"));
    }

    @Override
    protected void processSaveItem(TextField nameField, Map<String, AbstractAttrWidget> widgets, Role item) throws CyberixException {
        Log.L.info("processSave Role: nameField = " + nameField);

        AbstractAttrWidget portalManagement = widgets.get("Cyberix-PC-Management");
        AbstractAttrWidget softWLCAdmin = widgets.get("Cyberix-SoftWLC-Administrator");

        // The double-brace initializer fills the map at construction. When a key appears in both
        // helper results, the portal value is written last and wins.
        Map<String, Integer> attrMap = new HashMap<String, Integer>() {
            {
                this.putAll(removeNullWiFiCabAttributes(softWLCAdmin));
                this.putAll(removeNullPortalAttributes(softWLCAdmin, portalManagement));

            }
        };
        List<NbiAttr> nbiAttrList = saveNbiMethodsAttributes();
        // The generator widgets are added to the caller's widget map, so saveRole stores them like
        // ordinary attribute widgets.
        widgets.putAll(removeNullPassGenWidgets());

        RoleDataService.getInstance().saveRole(nameField, widgets, attrMap, nbiAttrList, item);
    }



    /**
     * Does nothing for an empty selection. Otherwise it builds a confirmation text, with a count
     * and lock descriptions for several roles or the name and lock description for one. The roles
     * are deleted only when the user confirms.
     */
    public void deleteUser(Collection<Role> roles) {
        if (roles.isEmpty()) {
            return;
        }
        String dTitle = Msg.getMessage("view.role.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage;
        if (roles.size() > 1) {
            // For more than one role the message shows the count, followed by the lock description
            // of the whole collection.
            dMessage = Msg.getMessage("view.role.delete.list.confirm.message", roles.size());
            dMessage = dMessage + "\n" + Locker.getDescription(roles, "");
        } else {
            Role user = roles.iterator().next();
            dMessage = Msg.getMessage("view.role.delete.confirm.message", user.getName());
            dMessage = dMessage + "\n" + Locker.getDescription(user, "");
        }

        DeleteDialog<Role> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk, Msg.getMessage("view.msg.button.descr.deleterow"),
                bCancel, () -> {
                    try {
                        // The steps after a successful delete run in order: show the service
                        // message, clear the selection, reset the edit state through editRole with
                        // a null role, clear the URL fragment, then reload the grid. Any exception
                        // stops the rest and is shown as an error notification.
                        String msg = roleCrud.deleteRole(roles);
                        showSaveNotification(msg);
                        clearSelection();
                        editRole(null, CyberixCrudCmd.DELETE);
                        roleCrud.setFragmentParameter("");
                        reload();
                    } catch (Exception e) {
                        GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        Log.L.debug(Convert.concatObj("Delete roles ", roles, " error : ", e.getMessage()), e);
                    }
                });
        deleteDialog.show(TabManId.authRole, roles);
    }

    /**
     * Builds the access and generator widgets the first time it runs, then resets every state map
     * to its defaults before loading the role. A null role only gets the reset and a log entry.
     * CREATE keeps the fresh defaults. COPY and edit reload the role and copy each stored
     * attribute into the right target: generator options, portal access, GUI tab access or an
     * inline widget.
     */
    public void editRole(Role role, CyberixCrudCmd cmd) {
        UserInfo userInfo = CurrentUser.get();
        Log.L.debug("editRole: userInfo = " + userInfo);

        Log.FILE.debug("Start. role = " + role);
        // The access widgets are built only while boxs is empty. After the first call they are
        // reused, and only their values are reset below.
        if (boxs.isEmpty()) {
            createPassGenWidgets();
            createGuiWidgets();
        }
        for (GuiTabAccessAttrWidget w : boxs.values()) {
            // Each tab starts at OFF. The options the current user may grant are limited by that
            // user's own access value for the same tab.
            w.setValueNoAction(GuiAccessType.OFF.getNumber());
            w.setEnabled(true);
            w.setItemsEnabled(userInfo.getGuiAccessTabValue(w.getId()));
            guiAvailables.put(w.getId(), GuiAccessType.OFF.getNumber());
        }
        for (GuiTabAccessAttrWidget w : portalAccessBoxs.values()) {
            w.setValueNoAction(GuiAccessType.OFF.getNumber());
            w.setEnabled(true);
            w.setItemsEnabled(userInfo.getGuiAccessTabValue(w.getId()));
            portalAccessGuiAvailables.put(w.getId(), GuiAccessType.OFF.getNumber());
        }
        // Portal appearance defaults to READ_ONLY rather than OFF, so a new role saves at least
        // read access to it.
        portalAccessGuiAvailables.put("Cyberix-PC-Portal-Appearance", GuiAccessType.READ_ONLY.getNumber());
        for (AbstractAttrWidget w : passGenWidgets.values()) {
            w.setEnabled(true);
            passGenOptions.put(w.getId(), "");
        }
        reloadNbiMethodsList(role);

        try {
            if (role != null) {
                dialog.setObject(role);
                dropComponentError();

                for (AbstractAttrWidget w : widgets.values()) {
                    w.clear();
                    w.setEnabled(true);
                    w.setVisible(true);
                }

                nameField.clear();
                boolean b;
                for (GuiTabAccessAttrWidget w : boxs.values()) {
                    // The result is only logged. The call's effect is enabling or disabling the
                    // widget from the current user's own rights.
                    b = checkRoleAttr(w, w.getId(), true);
                    Log.L.debug("editRole: widget = %s; enabled = %b", w.getId(), b);
                }
                if (cmd == CyberixCrudCmd.CREATE) {
                    dialog.setCaption(Msg.getMessage("view.role.create.title"));
                    dialog.setOkButtonEnabled(true, null);
                    nameField.setEnabled(true);
                    AbstractAttrWidget widget = this.widgets.get("Cyberix-User-Create-Date");
                    if (widget != null) {
                        widget.setVisible(false);
                    }
                    Log.L.debug("-- editRole: ADD. role.getAttrList() = %s", role.getAttrList());
                } else {
                    // Reloading can throw NbiObjectNotFoundException when the role has gone away
                    // since the grid was loaded. The catch below then stops the dialog from
                    // opening and shows a not-found error.
                    role = reloadRole(role);

                    dialog.setCaption(Msg.getMessage("view.role.edit.title", role.getName()));
                    nameField.setValue(role.getName());

                    AbstractAttrWidget widget = this.widgets.get("Cyberix-User-Create-Date");
                    if (widget != null) {
                        // Both COPY and edit reload the role, but only COPY lets the name be
                        // changed and hides the creation date, so the copy is saved under a new
                        // name. A plain edit locks the name and shows the creation date read-only.
                        if (cmd != null && cmd == CyberixCrudCmd.COPY) {
                            nameField.setEnabled(true);
                            widget.setVisible(false);
                        } else {
                            nameField.setEnabled(false);
                            widget.setEnabled(false);
                        }
                    }

                    Log.L.debug("editRole: init Dialog. boxs = " + boxs);
                    for (NbiAttr roleAttr : role.getAttrList()) {
                        NbiAuthAttr authAttr = Cache.getAttrByName(roleAttr.getName());
                        Log.L.debug("-- editRole: attr = %s; authAttr = %s", roleAttr.getName(), authAttr);

                        // There is no continue after this branch, so a generator attribute also
                        // runs through the checks below.
                        if (authAttr != null && isPassGenAuthAttr(authAttr)) {
                            AbstractAttrWidget attrWidget = passGenWidgets.get(roleAttr.getName());
                            Log.L.debug("-- key = %s; widget = %s", roleAttr.getName(), attrWidget);
                            if (attrWidget == null) {
                                Log.L.info("Unknown PassGenerator widget for ID = " + roleAttr.getName());
                            } else {
                                passGenOptions.put(attrWidget.getId(), roleAttr.getValue());
                            }
                        }

                        // Cyberix-PC-Management is kept out of this branch. It reaches the plain
                        // widget lookup at the end, because it is shown as an ordinary field in
                        // the edit panel.
                        if (authAttr != null && isPortalAuthAttr(authAttr)
                                && !authAttr.getName().equals("Cyberix-PC-Management")) {

                            if (authAttr.getName().startsWith("Cyberix-Portal-Constructor-Superuser"))
                                continue;
                            if (authAttr.getName().startsWith("Cyberix-Portal-Constructor-Read-Only"))
                                continue;
                            if (authAttr.getName().startsWith("Cyberix-Portal-Constructor-Read-Write"))
                                continue;

                            GuiTabAccessAttrWidget checkBox = portalAccessBoxs.get(roleAttr.getName());
                            Log.L.debug("-- key = %s; checkBox = %s", roleAttr.getName(), checkBox);
                            if (checkBox == null) {
                                Log.L.info("Unknown GUI tab for ID = " + roleAttr.getName());
                                continue;
                            }
                            // Stored values that Convert.getInt cannot read fall back to 0, and
                            // the value is mirrored into the map that will be saved.
                            checkBox.setValueNoAction(Convert.getInt(roleAttr.getValue(), 0));
                            checkBox.setItemsEnabled(userInfo.getGuiAccessTabValue(roleAttr.getName()));
                            portalAccessGuiAvailables.put(checkBox.getId(), checkBox.getValue().getNumber());
                            continue;
                        }

                        if (authAttr != null && authAttr.getType().equals(AttrValueType.tab.name())) {
                            GuiTabAccessAttrWidget checkBox = boxs.get(roleAttr.getName());
                            Log.L.debug("-- key = %s; checkBox = %s", roleAttr.getName(), checkBox);
                            if (checkBox == null) {
                                Log.L.info("Unknown GUI tab for ID = " + roleAttr.getName());
                                continue;
                            }
                            checkBox.setValueNoAction(Convert.getInt(roleAttr.getValue(), 0));
                            checkBox.setItemsEnabled(userInfo.getGuiAccessTabValue(roleAttr.getName()));
                            guiAvailables.put(checkBox.getId(), checkBox.getValue().getNumber());
                            continue;
                        }
                        // The variable that held the creation date widget is reused here for the
                        // plain attribute lookup.
                        widget = this.widgets.get(roleAttr.getName());
                        if (widget != null) {
                            widget.setValueFromNbiAttr(roleAttr);
                        }
                    }
                }
                // Editing is blocked when the current user holds this role. Otherwise it needs
                // superuser rights or a COPY or CREATE command. For example, a non-superuser who
                // opens another role for a plain edit sees the dialog with OK disabled and the
                // own-role message.
                this.isOKButtonsEnabled = !userInfo.containsRole(role.getName())
                        && (userInfo.isSuperuser() || cmd == CyberixCrudCmd.COPY || cmd == CyberixCrudCmd.CREATE);
                dialog.setOkButtonEnabled(this.isOKButtonsEnabled, SystemLangLabel.OwnRoleEditForbidden.getName());
                dialog.show();
            } else {
                Log.FILE.info("Role for edit is Null.");
            }
        } catch (NbiObjectNotFoundException ignore) {
            dialog.stopOpeningAndShowObjectNotFoundError();
        } catch (Exception e) {
            Log.FILE.info("Role edit exception = " + role + "; " + e);
            GuiTools.showErrorNotification("Role edit error: " + e.getMessage());
        }
        Log.FILE.debug("Finish. role = %s", role);
    }

    /**
     * A role without an id is new, so both method lists stay empty. A stored role loads its
     * Cyberix-NBI-Method-Allowed values and copies them into resDBList. The allowed method list is
     * fetched in both cases, and a null role changes nothing.
     */
    private void reloadNbiMethodsList(Role role) {
        if (role != null) {
            nbiMethodsAll.clear();
            resDBList.clear();
            if (role.getId() != null) {
                // nbiMethodsAll is replaced by the returned list rather than filled, so the clear
                // two lines above only matters for roles without an id.
                nbiMethodsAll = RoleDataService.getInstance().getRoleAttrsByParam(role.getName(), "Cyberix-NBI-Method-Allowed");
                resDBList.addAll(nbiMethodsAll);
            }
            allowedNbiMethods = RoleDataService.getInstance().retrieveAllowedNbiMethods();
        }
    }

    // перечитать роль из БД
    private Role reloadRole(Role role) throws NbiObjectNotFoundException {
        role = roleCrud.reloadItem(role);
        return role;
    }

    // проверка атрибута на доступность/недоступность редактирования для текущего пользователя
    private boolean checkRoleAttr(Component component, String attrName, boolean wifisu) {

        boolean result = true;
        UserInfo userInfo = CurrentUser.get();
        if (wifisu && userInfo.isSuperuser()) {
            result = true;
        } else {
            NbiAttr attr = userInfo.getAttr(attrName);
            Log.L.debug("checkRoleAttr: attrName = %s; user attr = %s", attrName, attr);
            if (attr != null) {
                int value = Convert.getInt(attr.getValue(), 0);
                Log.L.debug("checkRoleAttr: attrName = %s; user value = %s; user int value = %d", attrName, attr.getValue(), value);
                if (value == 0) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        component.setEnabled(result);
        return result;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_ADMIN_ROLE;
    }

    /**
     * Copies a header row's new access value to all of its child tab rows, but only while the
     * header's action flag is set and it has children.
     */
    private class ChangeChildrenListener implements Property.ValueChangeListener {
        private GuiTabAccessAttrWidget me;

        ChangeChildrenListener(GuiTabAccessAttrWidget me) {
            this.me = me;
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            if (me.getAction().get() && me.getChildren() != null) {
                OptionGroup parentValue = me.getAccessField();
                parentValue.getParent();
                int changed = (int) parentValue.getValue();
                for (String child : me.getChildren()) {
                    GuiTabAccessAttrWidget wchild = boxs.get(child);
                    if (wchild != null) {
                        wchild.setValueNoAction(changed);
                    }
                }
            }
        }
    }

    /**
     * Raises the header row when a child tab gets a higher access number than the header has. For
     * example, a header at 1 and a child set to 2 lifts the header to 2, while a child set to 0
     * leaves it unchanged.
     */
    private class ChangeParentListener implements Component.Listener {
        private String parent;

        ChangeParentListener(String parent) {
            this.parent = parent;
        }

        @Override
        public void componentEvent(Component.Event event) {
            OptionGroup childValue = (OptionGroup) event.getSource();
            int changed = (int) childValue.getValue();
            GuiTabAccessAttrWidget wparent = boxs.get(parent);
            if (wparent != null && (wparent.getValue().getNumber() < changed)) {
                wparent.setValueNoAction(changed);
            }
        }
    }

    /**
     * Builds one header widget for each view in ViewDescriptionContainer, with one child widget
     * per tab, and starts every entry at 0. Children push higher values up to their header, and
     * headers push their value down to their children. It then builds one portal access widget per
     * portal constructor attribute, leaving out the three role-level prefixes and the management
     * attribute.
     */
    private void createGuiWidgets() {
        boxs.clear();
        guiAvailables.clear();
        portalAccessBoxs.clear();
        portalAccessGuiAvailables.clear();

        Map<TabManId, List<TabManId>> viewTabMap = ViewDescriptionContainer.getViewTabMap();
        Set<TabManId> tabManIds = viewTabMap.keySet();
        for (TabManId tabManId : tabManIds) {
            GuiTabAccessAttrWidget mainCheckBox = new GuiTabAccessAttrWidget("---- " + tabManId.getType().getLabel() + " ----",
                    Cache.getAttrByName(tabManId.getId()));
            mainCheckBox.setId(tabManId.getId());
            boxs.put(mainCheckBox.getId(), mainCheckBox);
            guiAvailables.put(mainCheckBox.getId(), 0);
            List<TabManId> tabs = viewTabMap.get(tabManId);
            for (TabManId cTab : tabs) {
                // A view with a single tab whose label is already part of the header text gets no
                // child row, so for example a view named "Users" with one tab "Users" shows only
                // its header.
                if (tabs.size() == 1 && mainCheckBox.getName().contains(cTab.getLabel())) {
                    continue;
                }
                GuiTabAccessAttrWidget checkBox = new GuiTabAccessAttrWidget(cTab.getLabel(), Cache.getAttrByName(cTab.getId()));
                checkBox.setId(cTab.getId());
                mainCheckBox.addChildren(checkBox.getId());
                boxs.put(checkBox.getId(), checkBox);
                guiAvailables.put(checkBox.getId(), 0);
                checkBox.getAccessField().addListener(new ChangeParentListener(mainCheckBox.getId()));
            }
            mainCheckBox.getAccessField().addValueChangeListener(new ChangeChildrenListener(mainCheckBox));

        }
        Log.L.debug("createGuiWidgets: boxs = " + boxs);

        portalAccessBoxs.clear();
        portalAccessGuiAvailables.clear();
        try {
            UserInfo userInfo = CurrentUser.get();
            // The portal list is fetched once here and kept in portalAuthAttrList, where
            // isPortalAuthAttr later reads it.
            portalAuthAttrList = RoleDataService.getInstance().retrieveAuthAttrListByGroupName(Cache.AuthGroups.portal_constructor.getNbiName());
            for (NbiAuthAttr attr : portalAuthAttrList) {
                String attrName = attr.getName();
                if (attrName.startsWith("Cyberix-Portal-Constructor-Read-Only")) {
                    continue;
                }
                if (attrName.startsWith("Cyberix-Portal-Constructor-Read-Write")) {
                    continue;
                }
                if (attrName.startsWith("Cyberix-Portal-Constructor-Superuser")) {
                    continue;
                }
                if (attrName.startsWith("Cyberix-PC-Management")) {
                    continue;
                }

                String label = renameAttrIfItPCPortalAntispam(attr);

                GuiTabAccessAttrWidget checkBox = new GuiTabAccessAttrWidget(label, attr);
                checkBox.setId(attrName);

                portalAccessBoxs.put(checkBox.getId(), checkBox);
                portalAccessGuiAvailables.put(checkBox.getId(), 0);
            }

            GuiTabAccessAttrWidget systemSettingsWidget = portalAccessBoxs.get("Cyberix-PC-System-Settings");
            if (systemSettingsWidget != null) {
                systemSettingsWidget.getAccessField().setEnabled(userInfo.isRoot() || userInfo.isSuperuser());
                portalAccessGuiAvailables.put("Cyberix-PC-Portal-Appearance", GuiAccessType.READ_ONLY.getNumber());
                systemSettingsWidget = portalAccessBoxs.get("Cyberix-PC-Portal-Appearance");
                OptionGroup optionGroup = systemSettingsWidget.getAccessField();
                // The portal appearance preset and the disabled OFF option only take effect when
                // the system settings attribute is also present.
                optionGroup.setItemEnabled(GuiAccessType.OFF.getName(), false);
            }
        } catch (CyberixException e) {
            Log.L.info("Error on creating GUI widgets: {}", e.getMessage());
        }
    }

    /**
     * Replaces the attribute label with a localized one for the antispam attribute only. Every
     * other attribute keeps its own label.
     */
    private static String renameAttrIfItPCPortalAntispam(NbiAuthAttr attr) {
        String label = attr.getLabel();
        if ("Cyberix-PC-Portal-Antispam".equals(attr.getName())) {
            label = Msg.getMessage("view.roles.portal_constructor.antispam.label");
        }
        return label;
    }

    /**
     * Creates a widget only for the length (number field), character list (text field) and
     * digit-only (checkbox) attributes of the Wi-Fi personal office group. Each one is registered
     * under its attribute name with an empty option. A null or empty group list leaves both maps
     * cleared.
     */
    private void createPassGenWidgets() {
        passGenWidgets.clear();
        passGenOptions.clear();

        try {
            List<NbiAuthAttr> wifiPersonalAttr = RoleDataService.getInstance().retrieveAuthAttrListByGroupName(
                    Cache.AuthGroups.wifi_personal_office.getNbiName());
            if (wifiPersonalAttr == null || wifiPersonalAttr.isEmpty()) {
                return;
            }
            for (NbiAuthAttr l : wifiPersonalAttr) {
                AbstractAttrWidget widget = null;
                if (l.getName().startsWith("Cyberix-User-Wi-Fi-Password-Length")) {
                    widget = GuiTools.createAttrNumberItem(l, false);
                } else if (l.getName().startsWith("Cyberix-User-Wi-Fi-PassGen-List-Characters")) {
                    widget = GuiTools.createAttrTextItem(l, false);
                } else if (l.getName().startsWith("Cyberix-User-Wi-Fi-Password-Digit-Only")) {
                    CheckBox checkBox = new CheckBox(l.getLabel(), false);
                    widget = new BoolAttrWidget(l, checkBox, false);
                }
                if (widget != null) {
                    widget.setId(l.getName());
                    passGenWidgets.put(widget.getId(), widget);
                    passGenOptions.put(widget.getId(), "");
                    passGenNbiAttrs.put(l.getName(), l);
                }
            }
        } catch (CyberixException e) {
            Log.L.info("Error getting widgets for password generator: " + e.getMessage());
        }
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
        return TabManId.authRole.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.authRole.getDescr();
    }

    @Override
    protected void init() {
    }

    @Override
    public StringBuilder getCsvReport() {
        // The CSV is built from the grid's current contents, with ';' as the field separator.
        return ExportTools.exportGridV2(grid, ';');
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    /**
     * Without the combined administrator case, the result holds every portal entry whose access
     * number is not 0. For example, {A=0, B=2} gives {B=2}.
     */
    private Map<String, Integer> removeNullPortalAttributes(AbstractAttrWidget softWLCAdmin, AbstractAttrWidget portalManagement) {
        Map<String, Integer> result = new HashMap<>();
        Boolean isSoftWLCAdmin = (Boolean) softWLCAdmin.getField().getValue();
        Boolean isPortalManagement = (Boolean) portalManagement.getField().getValue();

        // When both the administrator and the portal management boxes are ticked, only
        // Cyberix-PC-Management = 1 is saved. All per-tab portal values are dropped.
        if (isSoftWLCAdmin && isPortalManagement) {
            result.put("Cyberix-PC-Management", 1);
            return result;
        }

        for (Map.Entry entry : portalAccessGuiAvailables.entrySet()) {
            if ((Integer) entry.getValue() != 0) {
                result.put(entry.getKey().toString(), (Integer) entry.getValue());
            }
        }
        return result;
    }

    private Map<String, AbstractAttrWidget> removeNullPassGenWidgets() {
        Map<String, AbstractAttrWidget> result = new HashMap<>();

        if (passGenOptions == null || passGenOptions.isEmpty()) {
            return result;
        }

        // Examples: a length of "12" is kept and "0" dropped, a character list of "" is dropped,
        // and digit-only "true" is kept. Any other key in passGenOptions is never returned.
        for (Map.Entry entry : passGenOptions.entrySet()) {
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            // Only non-default options are returned: a length other than "0", a non-empty
            // character list, or digit-only equal to "1" or "true". Each kept value is also written back
            // into its widget field first, so the widget holds what gets saved.
            if (("Cyberix-User-Wi-Fi-Password-Length".equals(key) && !"0".equals(value))
                    || ("Cyberix-User-Wi-Fi-PassGen-List-Characters".equals(key) && !"".equals(value))) {
                ((AbstractTextField) passGenWidgets.get(key).getField()).setValue(value);
                result.put(key, passGenWidgets.get(key));
            } else if ("Cyberix-User-Wi-Fi-Password-Digit-Only".equals(key) && StringTools.parseBoolean(value)) {
                ((CheckBox) passGenWidgets.get(key).getField()).setValue(true);
                result.put(key, passGenWidgets.get(key));
            }
        }
        return result;
    }

    /**
     * A null administrator widget, as when the attribute has no inline field, skips the shortcut.
     * All GUI entries that are not 0 are then returned.
     */
    private Map<String, Integer> removeNullWiFiCabAttributes(AbstractAttrWidget softWLCAdmin) {
        Map<String, Integer> result = new HashMap<>();

        if (softWLCAdmin != null) {
            Boolean isSuperUser = (Boolean) softWLCAdmin.getField().getValue();
            // A ticked administrator box saves only Cyberix-SoftWLC-Administrator = 1. Every per-tab
            // value in guiAvailables is then discarded.
            if (isSuperUser) {
                result.put("Cyberix-SoftWLC-Administrator", 1);
                return result;
            }
        }

        for (Map.Entry entry : guiAvailables.entrySet()) {
            if ((Integer) entry.getValue() != 0) {
                result.put(entry.getKey().toString(), (Integer) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Builds the attributes from resDBList only. When the NBI dialog's selection matched the
     * allowed-method count, resDBList is empty and no attribute is produced.
     */
    private List<NbiAttr> saveNbiMethodsAttributes() {
        List<NbiAttr> result = new ArrayList<>();
        for (String name : resDBList) {
            NbiAttr nbiAttr = new NbiAttr();
            nbiAttr.setName("Cyberix-NBI-Method-Allowed");
            // One attribute is built per chosen method, all with the same name, so the role
            // receives several values of Cyberix-NBI-Method-Allowed.
            nbiAttr.setOper("+=");
            nbiAttr.setValue(name);
            result.add(nbiAttr);
        }
        return result;

    }

    /**
     * Matches by exact name against portalAuthAttrList, so the list has to be loaded by
     * createGuiWidgets before editRole calls this.
     */
    private boolean isPortalAuthAttr(NbiAuthAttr authAttr) {
        for (NbiAuthAttr attr : portalAuthAttrList) {
            if (attr.getName().equals(authAttr.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by exact name against the descriptors createPassGenWidgets registered. Entries with
     * empty names are skipped, and a null argument is never a match.
     */
    private boolean isPassGenAuthAttr(NbiAuthAttr authAttr) {
        if (authAttr == null) {
            return false;
        }
        for (NbiAuthAttr attr : this.passGenNbiAttrs.values()) {
            if (!StringTools.isEmpty(attr.getName()) && attr.getName().equals(authAttr.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void applyRights() {
        super.applyRights();
        UserInfo info = CurrentUser.get();
        Collection selected = grid.getSelectedRows();
        boolean allowDelete;
        // Deletion and copy both need a superuser and a non-null selection. The && chains below
        // stop before selected.size() when that fails.
        boolean isSuperUser = info.isSuperuser() && selected != null;
        // Deletion is refused if any selected role carries Cyberix-Built-In. Copy needs exactly one
        // row.
        allowDelete = isSuperUser && selected.size() > 0 && !hasDefaultRole(selected);
        if (deleteButton != null) {
            deleteButton.setEnabled(allowDelete);
        }
        boolean allowCopy = isSuperUser && selected.size() == 1;
        if (copyButton != null) {
            copyButton.setEnabled(allowCopy);
        }
        // Only superusers may create roles, whatever is selected.
        if (newUserButton != null) {
            newUserButton.setEnabled(info.isSuperuser());
        }
    }

    /**
     * Elements that are not Role are ignored. The first built-in role found ends the search with
     * true.
     */
    private boolean hasDefaultRole(Collection<?> selected) {
        List<Object> userList = new ArrayList<>(selected);
        for (Object o : userList) {
            if (o instanceof Role) {
                Role role = (Role) o;
                List<NbiAttr> attrList = role.getAttrList();
                if (isDefaultRole(attrList)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDefaultRole(List<NbiAttr> attrList) {
        // A role is built-in when any of its attributes is named exactly Cyberix-Built-In,
        // whatever that attribute's value. An empty list gives false.
        return attrList.stream().anyMatch(e -> e.getName().equals("Cyberix-Built-In"));
    }
}
