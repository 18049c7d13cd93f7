/*
 * Builds and drives a Vaadin table view of RADIUS NAS records. It has a filter bar, a button bar,
 * a paged grid and two dialogs, one to add or edit a NAS and one to change only its IP address.
 * Loading, saving and deleting go through the RadiusNasCrud object made in the constructor, and
 * results come back through showRadiusNas, editRadiusNas and replaceAp. Each dialog is built once
 * and reused: opening it fills the shared TextField members, and its OK listener reads them back,
 * validates them and hands the old and new values to the crud object. Grid selection changes call
 * applyRights, which enables buttons from the user's write right and the number of selected rows.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * \brief       Панель управления RADIUS NAS: добавление, редактирование, замена адреса и удаление
 */
public class RadiusNasPanel extends SimpleTableView<RadiusNas> implements ITabbedView, ICsvFormatter {

    private static final String VIEW_NAME = "Radiusnas";
    public static final String ID = "Cyberix-Tab-Settings-RadiusNas";

    /**
     * The tab id is used for the component id, the locking dialogs, the delete lock and every
     * write-right check in applyRights.
     */
    @Override
    public TabManId getTabManId() {
        return TabManId.radiusNas;
    }

    private VaadinPageWidget pageWidget;

    private Button deleteButton;
    private Button newUserButton;
    private Button editButton;
    private Button editApButton;
    private Button exportBtn;

    /**
     * Created once with a reference to this panel; every reload, save, item reload and delete
     * below goes through it.
     */
    private final RadiusNasCrud viewLogic;
    /**
     * Add/edit dialog from createDialog. Its OK listener reads the ip, name, emsName, descr,
     * secret, domain and fieldsByName members, so editRadiusNas must fill them before showing it.
     */
    private SimpleDialog<RadiusNas> dialog;
    /**
     * IP replacement dialog from createReplApDialog, backed by the oldip and newip fields and
     * filled by replaceAp.
     */
    private SimpleDialog<RadiusNas> ipdialog;
    private LightDomainWidget filterDomainField;
    private TextField filterLoginField;
    private TextField filterIpField;
    private TextField filterDescrField;
    private TextField oldip, newip;

    private TextField ip, name;
    /**
     * Created at declaration, unlike the other dialog fields, and kept disabled, so it only
     * displays the stored EMS name; its shown value is copied as is into the record built on save.
     */
    private final TextField emsName = new TextField();
    private TextField descr, secret;
    private DomainWidget domain;
    /**
     * Maps each extra parameter name to its text field. Validation, saving, loading and error
     * clearing all iterate it. With the empty parameter list the constructor passes, it stays
     * empty.
     */
    private Map<String, TextField> fieldsByName;

    public RadiusNasPanel() {
        super();
        viewLogic = new RadiusNasCrud(this);
        setId(getTabManId().getId());
        setSizeFull();
        addStyleName("user-view");

        // Paging actions in the widget call viewLogic.reloadGrid to fetch data.
        pageWidget = new VaadinPageWidget((Runnable) viewLogic::reloadGrid);
        // Entering a page number reloads the data and redraws the view.
        pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });

        filterLoginField = new TextField();
        filterLoginField.setInputPrompt(Msg.getMessage("view.authnas.column.name"));

        filterDomainField = new LightDomainWidget(true, true, false, DomainType.ap,
                DomainGroupID.AP_STAT);

        filterIpField = new TextField();
        filterIpField.setInputPrompt(Msg.getMessage("view.authnas.column.ip"));
        // Runs on every keystroke, before the value is committed. It only sets or clears the
        // field's error marker.
        filterIpField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            filterIpField.setComponentError(null);
            String inputIP = event.getText();

            // An empty filter clears the error.
            if (inputIP.isEmpty()) {
                filterIpField.setComponentError(null);
            } else {
                if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}"
                    + "|(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
                    filterIpField.setComponentError(new UserError(Msg.getMessage("view.filter.ip.validate")));
                }
            }
        });

        filterDescrField = new TextField();
        filterDescrField.setInputPrompt(Msg.getMessage("view.authnas.column.descr"));

        // The same empty list goes to both the grid and the add/edit dialog, so the dialog gets no
        // extra parameter fields.
        List<NbiParameter> paramsList = Collections.emptyList();

        grid = new RadiusNasGrid(paramsList);
        // Every selection change re-evaluates which buttons are enabled. This listener is attached
        // before createButtonsBar runs, which is why applyRights checks each button for null.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> applyRights());
        dialog = createDialog(paramsList);
        ipdialog = createReplApDialog();

        // createFilterBar and createButtonsBar run here, after the filter fields, grid and
        // viewLogic exist, because both use them.
        addComponent(GuiTools.createGridTabLayout(createFilterBar(), createButtonsBar(), grid, pageWidget));

        // Changing the page size also reloads and redraws.
        pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });
    }

    /**
     * Builds the IP replacement dialog. oldip only displays the current address, newip holds the
     * target, and a valid OK passes the dialog's record and the new address to
     * viewLogic.saveRadiusNasIp.
     */
    private SimpleDialog<RadiusNas> createReplApDialog() {
        VerticalLayout vertPanel = new VerticalLayout();
        vertPanel.setMargin(true);
        vertPanel.setWidth("100%");

        vertPanel.addComponent(oldip = new TextField());
        oldip.setWidth("100%");
        oldip.setCaption(Msg.getMessage("view.radiusnas.oldip"));
        // The field is read-only and disabled. replaceAp lifts read-only briefly to set it,
        // because a read-only Vaadin 7 field rejects setValue.
        oldip.setReadOnly(true);
        oldip.setEnabled(false);

        vertPanel.addComponent(newip = new TextField());
        newip.setWidth("100%");
        newip.setCaption(Msg.getMessage("view.radiusnas.newip"));
        newip.setRequired(true);

        SimpleDialog<RadiusNas> dialog = new LockingDialog<>("", vertPanel, TabManId.radiusNas);
        dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

        // The listener returns needClose. It stays true for a non-OK response and for a save that
        // returns normally. A failed address check or any caught exception sets it false.
        dialog.setListener(responseType -> {
            boolean needClose = true;
            Log.L.info("Close dialog: responseType = %s", responseType);

            if (responseType == SimpleDialog.ResponseType.OK) {
                // The record given to replaceAp; the replace button handler has already set its id
                // to its IP.
                RadiusNas oldRadiusNas = dialog.getObject();
                String newIp = null;

                Log.FILE.info("replace AP ip buttonClick: Start.");
                try {
                    // The buffer only gathers error text. Its length alone decides whether the
                    // save is attempted.
                    StringBuilder validErrorMsg = new StringBuilder(128);
                    // validate new ip
                    if (!Tools.checkIpMask((String) newip.getValue())) {
                        String message = Msg.getMessage("view.authnas.ip.error");
                        validErrorMsg.append("\nIP error = ");
                        validErrorMsg.append(message);
                        newip.setComponentError(new UserError(message));
                    } else {
                        newip.setComponentError(null);
                    }

                    if (validErrorMsg.length() == 0) {
                        newIp = (String) newip.getValue();
                        Log.FILE.info("fieldGroup: oldRadiushNas = %s; newRadiusNas = %s", oldRadiusNas, newIp);
                        viewLogic.saveRadiusNasIp(oldRadiusNas, newIp);
                    } else {
                        needClose = false;
                    }
                } catch (MessageException me) {
                    // Code 5 from the save is shown as a duplicate-address error on the new IP
                    // field; any other code goes to an error notification.
                    if (me.getCode() == 5) {
                        newip.setComponentError(new UserError(Msg.getMessage("view.authnas.ip.dubleerror")));
                    } else {
                        GuiTools.showErrorNotification(me.getMessage());
                    }
                    needClose = false;
                } catch (Exception e) {
                    Log.FILE.error("Save user error: oldRadiusNas = " + oldRadiusNas + "; newIp = "
                            + newIp, e);
                    GuiTools.showErrorNotification(e.getMessage());
                    needClose = false;
                }
            } else {
                // A non-OK response clears any leftover error marker on the new IP field.
                newip.setComponentError(null);
            }
            return needClose;
        });

        oldip.setId(DomId.REPLACE_IP_DIALOG_NEW_IP.getId());
        newip.setId(DomId.REPLACE_IP_DIALOG_OLD_IP.getId());
        // Fixed DOM ids give the dialog buttons stable element ids.
        dialog.getOkButton().setId(DomId.REPLACE_IP_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.REPLACE_IP_DIALOG_CANCEL.getId());

        return dialog;
    }

    /**
     * Builds the add/edit dialog. The six fixed fields are followed by one text field per extra
     * parameter, captioned with the parameter value and using the parameter name both as its DOM
     * id and as its key in fieldsByName.
     */
    private SimpleDialog<RadiusNas> createDialog(List<NbiParameter> paramsList) {
        VerticalLayout vertPanel = new VerticalLayout();
        vertPanel.setMargin(true);
        vertPanel.setWidth("100%");

        vertPanel.addComponent(ip = new TextField());
        Hint.ipv4().addTo(ip);
        ip.setWidth("100%");
        ip.setCaption(Msg.getMessage("view.authnas.column.ip"));
        ip.setRequired(true);

        vertPanel.addComponent(name = new TextField());
        Hint.alphanumeric().length(1, 32).special("-").addTo(name);
        name.setCaption(Msg.getMessage("view.authnas.column.name"));
        name.setWidth("100%");
        name.setRequired(true);

        vertPanel.addComponent(emsName);
        emsName.setCaption(Msg.getMessage("view.authnas.column.emsName"));
        emsName.setWidth("100%");
        // Disabled, so the EMS name can be seen but not edited; editRadiusNas also hides it when
        // adding.
        emsName.setEnabled(false);

        vertPanel.addComponent(domain = new DomainWidget(true, false, DomainType.ap));
        domain.setRequired(true);
        domain.setWidth("100%");
        domain.setCaption(Msg.getMessage("view.users.filter.domain.name"));

        vertPanel.addComponent(descr = new TextField());
        Hint.empty().length(0, 200).onlyLatin(true).addTo(descr);
        descr.setWidth("100%");
        descr.setCaption(Msg.getMessage("view.authnas.column.descr"));

        vertPanel.addComponent(secret = new TextField());
        Hint.alphanumeric().length(1, 60).addTo(secret);
        secret.setWidth("100%");
        secret.setCaption(Msg.getMessage("view.authnas.column.secret"));
        secret.setRequired(true);        

        fieldsByName = new HashMap<>();
        for (NbiParameter p : paramsList) {
            TextField t = new TextField();            
            t.setCaption(p.getValue());
            t.setWidth("100%");
            
            t.setId(p.getName());

            // Each extra field gets a 255-character hint and a restricted-character hint. validate
            // separately checks the value with CyberixValidation.
            new Hint().maxLength(255).restricted("=@+#$%^&*|'").addTo(t);
            vertPanel.addComponent(t);
            fieldsByName.put(p.getName(), t);
        }
   
        SimpleDialog<RadiusNas> dialog = new LockingDialog<>("", vertPanel, TabManId.radiusNas);
        dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

        // Same return rule as the IP dialog: needClose turns false after any validation error or
        // caught exception.
        dialog.setListener(responseType -> {
            boolean needClose = true;
            Log.L.info("Close dialog: responseType = %s", responseType);

            if (responseType == SimpleDialog.ResponseType.OK) {
                // The object set by editRadiusNas: a blank record with empty IP and name when
                // adding, or the reloaded record when editing.
                RadiusNas oldRadiusNas = dialog.getObject();

                Log.FILE.info("save user buttonClick: Start.");
                RadiusNas newRadiusNas = null;
                try {
                    StringBuilder validErrorMsg = new StringBuilder(128);
                    // validate edit user
                    validate(oldRadiusNas, validErrorMsg);
                    // validate marks every failing field and appends its text, so an empty buffer
                    // means every check passed.
                    if (validErrorMsg.length() == 0) {
                        // A new object is built from the field values instead of changing
                        // oldRadiusNas, so saveRadiusNas receives both versions.
                        newRadiusNas = new RadiusNas();
                        newRadiusNas.setIp((String) ip.getValue());
                        newRadiusNas.setName((String) name.getValue());
                        newRadiusNas.setEmsName((String) emsName.getValue());
                        newRadiusNas.setDescr((String) descr.getValue());
                        newRadiusNas.setSecret((String) secret.getValue());
                        newRadiusNas.setDomain(domain.getStringValue());

                        // Properties are cleared and then rewritten from every extra field, keyed
                        // by the parameter name exactly as given.
                        newRadiusNas.clearProperties();
                        for (Map.Entry<String, TextField> fieldEntry : fieldsByName.entrySet()) {
                            newRadiusNas.addProperty(fieldEntry.getKey(), (String) fieldEntry.getValue().getValue());
                        }

                        Log.FILE.info("fieldGroup: oldRadiushNas = %s; newRadiusNas = %s", oldRadiusNas,
                                newRadiusNas);
                        viewLogic.saveRadiusNas(oldRadiusNas, newRadiusNas);
                    } else {
                        needClose = false;
                    }
                } catch (MessageException me) {
                    // Code 5 is shown as a duplicate-address error on the IP field; other codes go
                    // to a notification.
                    if (me.getCode() == 5) {
                        ip.setComponentError(new UserError(Msg.getMessage("view.authnas.ip.dubleerror")));
                    } else {
                        GuiTools.showErrorNotification(me.getMessage());
                    }
                    needClose = false;
                } catch (Exception e) {
                    Log.FILE.error("Save user error: oldRadiusNas = " + oldRadiusNas + "; newRadiusNas = "
                            + newRadiusNas, e);
                    GuiTools.showErrorNotification(e.getMessage());
                    needClose = false;
                }
            } else {
                // Any non-OK response clears every field's error marker.
                clearComponentErrors();
            }
            return needClose;
        });

        ip.setId(DomId.EDIT_RADIUS_NAS_DIALOG_IP.getId());
        name.setId(DomId.EDIT_RADIUS_NAS_DIALOG_NAME.getId());
        emsName.setId(DomId.EDIT_RADIUS_NAS_DIALOG_EMS_NAME.getId());
        descr.setId(DomId.EDIT_RADIUS_NAS_DIALOG_DESCR.getId());
        secret.setId(DomId.EDIT_RADIUS_NAS_DIALOG_SECRET.getId());
        domain.setId(DomId.EDIT_RADIUS_NAS_DIALOG_DOMAIN.getId());
        dialog.getOkButton().setId(DomId.EDIT_RADIUS_NAS_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.EDIT_RADIUS_NAS_DIALOG_CANCEL.getId());

        return dialog;

    }

    /**
     * Resets error markers on the fixed fields and every extra field. validate calls it first, so
     * markers from an earlier attempt do not linger.
     */
    private void clearComponentErrors() {
        ip.setComponentError(null);
        name.setComponentError(null);
        emsName.setComponentError(null);
        descr.setComponentError(null);
        secret.setComponentError(null);
        domain.setComponentError(null);
        for (TextField f : fieldsByName.values()) {
            f.setComponentError(null);
        }
    }

    /**
     * Checks all fields without stopping at the first failure. Each failing field gets a
     * UserError, and a line is appended to validErrorMsg. The caller treats any appended text as
     * failure. oldRadiusNas is not read here.
     */
    private void validate(RadiusNas oldRadiusNas, StringBuilder validErrorMsg) throws CyberixException {
        Log.FILE.info("User Passwords validate:");
        clearComponentErrors();

        String ipvalue = (String) ip.getValue();
        // The address must pass Tools.checkIpMask; the result of that check alone decides this
        // error.
        if (!Tools.checkIpMask(ipvalue)) {
            String message = Msg.getMessage("view.authnas.ip.error");
            validErrorMsg.append("\nIP error = ");
            validErrorMsg.append(message);
            ip.setComponentError(new UserError(message));
        }

        if (name.isEmpty()) {
            String message = Msg.getMessage("view.authnas.name.error");
            validErrorMsg.append("\nNAME error = ");
            validErrorMsg.append(message);
            name.setComponentError(new UserError(message));
        } else {
            // A name must be 1 to 64 ASCII letters, digits or hyphens. For example, "nas-01"
            // passes, while "nas_01" or "nas 01" fails.
            if (!((String) name.getValue()).matches("[a-zA-Z0-9-]{1,64}")) {
                String message = Msg.getMessage("view.users.error.name");
                validErrorMsg.append("\nNAME error = ");
                validErrorMsg.append(message);
                name.setComponentError(new UserError(message));
            }
        }

        if (secret.isEmpty()) {
            String message = Msg.getMessage("view.authnas.secret.error");
            validErrorMsg.append("\nSECRET error = ");
            validErrorMsg.append(message);
            secret.setComponentError(new UserError(message));
        }

        if (domain.isEmpty()) {
            String message = Msg.getMessage("view.radiusnas.domain.error");
            validErrorMsg.append("\nSECRET error = ");
            validErrorMsg.append(message);
            domain.setComponentError(new UserError(message));
        }

        // The description is optional. A non-empty one must match the pattern below, which among
        // other things rejects anything over 64 characters.
        if (!StringTools.isEmpty((String) descr.getValue())) {
            if (!((String) descr.getValue()).matches("[a-zA-Z0-9 -\\.]{1,64}")) {
                String message = Msg.getMessage("view.nas.common.descr.error");
                validErrorMsg.append("\nDESCR error = ");
                validErrorMsg.append(message);
                descr.setComponentError(new UserError(message));
            }
        }

        // Extra values are optional. A non-empty value is rejected when
        // CyberixValidation.isContainCSVRestrictedChars reports a restricted character, and the
        // error line is labelled with the parameter name.
        for (Map.Entry<String, TextField> field : fieldsByName.entrySet()) {
            if (!field.getValue().getValue().isEmpty()) {
                if (CyberixValidation.isContainCSVRestrictedChars(field.getValue().getValue())) {
                    String message = Msg.getMessage("common.restricted.chars");
                    validErrorMsg.append("\n" + field.getKey() + " = ");
                    validErrorMsg.append(message);
                    field.getValue().setComponentError(new UserError(message));
                }
            }
        }
    }

    /**
     * Each filter is hooked with dropPaginationOnValueChanged before it is added. The bar order is
     * IP, domain, description, name.
     */
    public FilterLayout createFilterBar() {
        FilterLayout filterLayout = new FilterLayout();

        filterIpField.setStyleName("filter-textfield");
        filterIpField.setWidth("100px");
        dropPaginationOnValueChanged(filterIpField);
        filterIpField.setId(DomId.FILTER_IP.getId());
        filterLayout.addComponent(filterIpField);

        dropPaginationOnValueChanged(filterDomainField);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());
        filterLayout.addComponent(filterDomainField);

        dropPaginationOnValueChanged(filterDescrField);
        filterDescrField.setId(DomId.FILTER_DESCRIPTION.getId());
        filterLayout.addComponent(filterDescrField);

        dropPaginationOnValueChanged(filterLoginField);
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());
        filterLayout.addComponent(filterLoginField);

        return filterLayout;
    }

    /**
     * Builds the reload, clear, export, add, edit, replace-address and delete buttons. The add,
     * edit, replace and delete buttons are kept in fields so applyRights can enable or disable
     * them.
     */
    public ButtonsLayout createButtonsBar() {
        ButtonsLayout topLayout = new ButtonsLayout();

        // Create and add the reload items button to the layout
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });
        topLayout.addComponent(reloadButton);

        // Clear first calls viewLogic.cancelUser. It then empties all four filters, setting the
        // domain filter to null rather than an empty string, and reloads.
        Button clearButton = LightUITools.createClearButton(() -> {
            viewLogic.cancelUser();
            filterLoginField.setValue("");
            filterDomainField.setValue(null);
            filterIpField.setValue("");
            filterDescrField.setValue("");
            reload();
            rewrite();
        });
        topLayout.addComponent(clearButton);

        // Create and add the export items button to the layout
        exportBtn = new ExportButton<>(new WorkerConfiguration<RadiusNas, RadiusNasFilterParams>(
                getName(), getCaption(),
                () -> ExportTools.convertingMapFromGrid(grid),
                viewLogic::getFilter,
                (f, pageNumber, pageSize) -> {
                    // The export worker calls this once per page with the filter from
                    // viewLogic.getFilter. The service takes the page size before the page number,
                    // followed by the sort order and the four filter values.
                    ListInfo<RadiusNas> list = RadiusNasDataService.getInstance()
                            .getRadiusNas(pageSize, pageNumber, f.getOrderField(),
                                    f.getOrderType(), f.getIP(), f.getDomain(),
                                    f.getDescription(), f.getName());
                    // Items are copied into a new list and returned with the total item count
                    // reported by the service.
                    return new ExportProgress<>(new ArrayList<>(list.getItems()), list.getItemSize());
                }));
        topLayout.addComponent(exportBtn);

        // Create and add divider to the layout
        topLayout.addComponent(LightUITools.createDivider(30));

        // Create and add the add NAS button to the layout
        newUserButton = LightUITools.createButton(Msg.getMessage("view.authnas.add_new"));
        newUserButton.setDescription(Msg.getMessage("view.msg.button.descr.addradnas"));
        newUserButton.setIcon(FontAwesome.PLUS_CIRCLE);
        newUserButton.setId(DomId.BUTTON_ADD.getId());
        // Adding needs no selection and delegates to viewLogic.newUser.
        newUserButton.addClickListener((Button.ClickListener & Serializable) event -> {
            viewLogic.newUser();
        });
        topLayout.addComponent(newUserButton);

        // Create and add the edit items button to the layout
        editButton = LightUITools.createButton(Msg.getMessage("view.users.button.edit"));
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.editradnas"));
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        // Editing needs exactly one selected row. The selected value is used as the container item
        // id, and the item is wrapped in a RadiusNas for viewLogic.rowSelected. Zero or several
        // rows show the same error notification.
        editButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            @SuppressWarnings("unchecked")
            List<Integer> selected = (List) grid.getSelectedRows();
            if ((selected == null) || (selected.isEmpty())) {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            } else {
                if (selected.size() == 1) {
                    int idx = selected.get(0);
                    Item item = grid.getContainerDataSource().getItem(idx);
                    viewLogic.rowSelected(new RadiusNas(item));
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
                }
            }
        });
        topLayout.addComponent(editButton);

        editApButton = LightUITools.createButton(Msg.getMessage("view.users.button.editap"));
        editApButton.setDescription(Msg.getMessage("view.msg.button.descr.editradnasap"));
        editApButton.setIcon(FontAwesome.EXCHANGE);
        editApButton.setId(DomId.BUTTON_REPLACE_ADDRESS.getId());
        // Same single-row rule as edit. The record's id is set to its IP address before it goes to
        // viewLogic.rowSelectedReplaceAp.
        editApButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            @SuppressWarnings("unchecked")
            List<Integer> selected = (List) grid.getSelectedRows();
            if ((selected == null) || (selected.isEmpty())) {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            } else {
                if (selected.size() == 1) {
                    int idx = selected.get(0);
                    Item item = grid.getContainerDataSource().getItem(idx);
                    RadiusNas nas = new RadiusNas(item);
                    nas.setId(nas.getIp());
                    viewLogic.rowSelectedReplaceAp(nas);
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
                }
            }
        });
        topLayout.addComponent(editApButton);

        deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deleteradnas"));
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        // Unlike edit, delete accepts any number of rows and returns silently when none is
        // selected. Each row becomes a RadiusNas whose id is its IP, and deleteRadiusNas runs
        // through Locker.doIfNotLocked, which also receives the list.
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            @SuppressWarnings("unchecked")
            List<Integer> selected = (List) grid.getSelectedRows();
            if ((selected == null) || (selected.isEmpty())) {
                return;
            }

            List<RadiusNas> radiusNas = new ArrayList<>();
            for(Integer i: selected){
                Item item = grid.getContainerDataSource().getItem(i);
                RadiusNas r = new RadiusNas(item);
                r.setId(r.getIp());
                radiusNas.add(r);
            }

            Locker.doIfNotLocked(TabManId.radiusNas, () -> {deleteRadiusNas(radiusNas);}, radiusNas);
        });       
        topLayout.addComponent(deleteButton);

        return topLayout;
    }

    /**
     * Refreshes the domain filter's last domains first, then passes the page widget and
     * viewLogic.reloadGrid to dropPaginationIfNecessary.
     */
    @Override
    public void reload() {
        filterDomainField.selectLastDomains();
        dropPaginationIfNecessary(pageWidget, viewLogic::reloadGrid);
    }

    /**
     * Add needs only the tab's write right. Edit and replace also need exactly one selected row,
     * and delete needs at least one. Only the size of the selected list is used.
     */
    @Override
    protected void applyRights() {
        UserInfo info = CurrentUser.get();
        if (newUserButton != null) {
            newUserButton.setEnabled(info.isWrite(getTabManId()));
        }
        @SuppressWarnings("unchecked")
        List<RadiusNas> selected = (List) grid.getSelectedRows();
        if (editButton != null) {
            editButton.setEnabled(info.isWrite(getTabManId()) && selected != null && selected.size() == 1);
        }
        if (editApButton != null) {
            editApButton.setEnabled(info.isWrite(getTabManId()) && selected != null && selected.size() == 1);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(info.isWrite(getTabManId()) && selected != null && selected.size() > 0);
        }
    }

    /**
     * Запросить подтверждение и удалить один или несколько RadiusNas
     *
     * @param users             Удаляемые RadiusNas
     */
    public void deleteRadiusNas(final Collection<RadiusNas> users) {
        // An empty collection shows nothing.
        if (users.isEmpty()) {
            return;
        }
        final String dialogTitle = Msg.getMessage("view.authnas.delete.confirm.title");
        final String buttonOk = Msg.getMessage("view.users.button.delete.yes");
        final String buttonCancel = Msg.getMessage("view.users.button.cancel");

        String dialogMessage;
        // With several records the message uses their count, for example 3; with one record it
        // uses that record's name.
        if (users.size() > 1) {
            dialogMessage = Msg.getMessage("view.authnas.delete.list.confirm.message",
                    new Object[]{users.size()});
        } else {
            RadiusNas user = users.iterator().next();
            dialogMessage = Msg.getMessage("view.authnas.delete.confirm.message",
                    new Object[]{user.getName()});
        }
        DeleteDialog<RadiusNas> deleteDialog =
                GuiTools.createDeleteDialog(dialogTitle, dialogMessage, buttonOk,
                        Msg.getMessage("view.msg.button.descr.deleterow"), buttonCancel, () -> {
                    try {
                        final String msg = viewLogic.deleteUser(users);
                        showSaveNotification(msg);
                        clearSelection();
                        viewLogic.setFragmentParameter("");
                        viewLogic.reloadGrid();
                    } catch (Exception e) {
                        GuiTools.showNotification(dialogMessage, Notification.Type.ERROR_MESSAGE);
                        Log.L.error("Delete users " + users + " error : " + e.getMessage(), e);
                    }
                });
        // Shown with the tab id and the records to delete.
        deleteDialog.show(TabManId.radiusNas, users);
    }

    @Override
    public void rewrite() {
        super.rewrite();
    }

    // for logic
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getIpFilterText() {
        return (String) filterIpField.getValue();
    }

    public String getLoginFilterText() {
        return (String) filterLoginField.getValue();
    }

    public String getDescrFilterText() {
        return (String) filterDescrField.getValue();
    }

    /**
     * Only the first selected domain is used, and having none gives null. With nested domains
     * enabled the name gets a leading dot, so "north" becomes ".north".
     */
    public String getDomainFilterText() {
        Collection<Domain> domains = filterDomainField.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        final String domain = domains.iterator().next().getName();
        return filterDomainField.isNestedDomainsEnabled() ? "." + domain : domain;
    }

    /**
     * Sorting is fixed: by the nasname field, ascending.
     */
    public String getOrderFieldName() {
        return "nasname";
    }

    public String getOrderType() {
        return "ASC";
    }

    /**
     * Получить имя таблицы
     *
     * @return имя таблицы
     */
    public String getTableName() {
        return grid.getName();
    }

    /**
     * Показать полученные данные
     *
     * @param radiusNasInfo полученные данные RADIUS_NAS
     */
    public void showRadiusNas(ListInfo<RadiusNas> radiusNasInfo) {
        // A null result is shown as an empty grid with a row count of 0.
        Collection<RadiusNas> list;
        long size;
        if (radiusNasInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = radiusNasInfo.getItems();
            size = radiusNasInfo.getItemSize();
        }
        Log.FILE.info("showJobs = \n%s", DumpTools.printCollection(list));
        // The grid is emptied and refilled on each call, so it only holds the rows of this call's
        // list.
        grid.getContainerDataSource().removeAllItems();

        for (RadiusNas nas : list) {
            // Values are placed by position. The first six columns are name, domain, description,
            // IP, secret and EMS name. Every later column is filled from the NAS property named by
            // that column's property id.
            Object[] v = new Object[grid.getColumns().size()];
            v[0] = nas.getName();
            v[1] = nas.getDomain();
            v[2] = nas.getDescr();
            v[3] = nas.getIp();
            v[4] = nas.getSecret();
            v[5] = nas.getEmsName();
            for (int i = 6; i < grid.getColumns().size(); i++) {
                Grid.Column c = grid.getColumns().get(i);
                // A null column slot gets an empty string.
                if (c == null) {
                    v[i] = "";
                } else {
                    String cname = c.getPropertyId().toString();
                    v[i] = nas.getProperty(cname);
                }
            }

            grid.addRow(v);
        }
        // The selection is cleared after refilling. The paging widget then gets the total item
        // size, not the page length, and redraws.
        clearSelection();
        pageWidget.setRowCount(size);
        pageWidget.rewrite();
    }

    @Override
    public void clearSelection() {
        // The selection model is reset only when the grid holds rows.
        if (grid.getContainerDataSource().size() != 0) {
            grid.getSelectionModel().reset();
        }
    }

    /**
     * Открыть окно для замены IP-адреса RadiusNas
     *
     * @param radiusNas Параметры RadiusNas
     */
    public void replaceAp(RadiusNas radiusNas) {
        // Fills and opens the IP dialog. Both fields start with the current IP. Any exception is
        // logged rather than thrown, and if it happens before show() the dialog stays hidden.
        Log.FILE.info("Start. user = %s", radiusNas);
        try {
            String caption = Msg.getMessage("view.radiusnas.editip.title");
            ipdialog.setCaption(caption);

            ipdialog.setObject(radiusNas);

            newip.setValue(radiusNas.getIp());
            oldip.setReadOnly(false);
            oldip.setValue(radiusNas.getIp());
            oldip.setReadOnly(true);
            ipdialog.show();
        } catch (Exception e) {
            Log.FILE.error("user = " + radiusNas, e);
        }
        Log.FILE.info("Finish. user = %s", radiusNas);

    }

    /**
     * Открыть окно для редактирования RadiusNas (или создания нового, если передан null)
     *
     * @param radiusNas Параметры RadiusNas
     */
    public void editRadiusNas(RadiusNas radiusNas) {
        Log.FILE.info("Start. user = %s", radiusNas);
        // A null argument means add: the record is blank with empty IP and name, the dialog uses
        // the add title, and emsName is hidden. Otherwise the record is reloaded through viewLogic
        // before filling, so the dialog shows the reloaded values, not the grid row's.
        boolean newRadiusNas = radiusNas == null;
        try {
            // The IP field must be writable before setValue; it is locked again below when
            // editing.
            ip.setReadOnly(false);
            if (newRadiusNas) {
                radiusNas = new RadiusNas();
                Log.FILE.info("- NEW User. Set defaults.");

                radiusNas.setIp("");
                radiusNas.setName("");
                dialog.setCaption(Msg.getMessage("view.radiusnas.add.title"));
                emsName.setVisible(false);
            } else {
                radiusNas = reloadRadiusNas(radiusNas);
                radiusNas.setId();
                dialog.setCaption(Msg.getMessage("view.radiusnas.edit.title"));
                emsName.setVisible(true);
            }
            dialog.setObject(radiusNas);

            ip.setValue(radiusNas.getIp());
            name.setValue(radiusNas.getName());
            // A null EMS name is shown as an empty string.
            if (radiusNas.getEmsName() == null) {
                emsName.setValue("");
            } else {
                emsName.setValue(radiusNas.getEmsName());
            }
            descr.setValue(radiusNas.getDescr());
            secret.setValue(radiusNas.getSecret());
            domain.setValueAsSingleString(radiusNas.getDomain());

            for (Map.Entry<String,TextField> entry : fieldsByName.entrySet()) {
                // Extra values are read under the parameter name with its first character
                // lowercased, so "Vendor" is read as "vendor". An empty name would make substring
                // throw, and the catch below would then only log it.
                String value = radiusNas.getProperty(entry.getKey().substring(0, 1).toLowerCase() 
                        + entry.getKey().substring(1));                
                entry.getValue().setValue(value);
            }

            // The IP can be typed only when adding. When editing, the field is read-only and
            // disabled; the separate replace dialog changes the address.
            ip.setReadOnly(!newRadiusNas);
            ip.setEnabled(newRadiusNas);

            dialog.show();
        } catch (NbiObjectNotFoundException ignore) {
            dialog.stopOpeningAndShowObjectNotFoundError();
        } catch (Exception e) {
            // Other errors are only logged, and the dialog stays hidden when the failure comes
            // before dialog.show().
            Log.FILE.error("user = " + radiusNas, e);
        }
        Log.FILE.info("Finish. user = %s", radiusNas);
    }

    private RadiusNas reloadRadiusNas(RadiusNas radiusNas) throws NbiObjectNotFoundException {
        return viewLogic.reloadItem(radiusNas);
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return TabManId.radiusNas.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.radiusNas.getDescr();
    }

    @Override
    public StringBuilder getCsvReport() {
        // The CSV report is built from the grid with ';' as the separator.
        return ExportTools.exportGridV2(grid, ';');
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_RADUIS_NAS;
    }
}
