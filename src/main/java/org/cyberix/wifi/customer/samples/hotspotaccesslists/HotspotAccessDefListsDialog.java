/*
 * Lets the user create or edit one access list, made of a name, a domain, a black or white type
 * and a grid of digit-only entries, and saves it through HotspotAccessListsDataService. The caller
 * first calls setObject, passing null for a new list or an existing list to edit, and that choice
 * is kept in whether the name field is enabled. When the dialog closes with OK, onClose runs
 * validate and then getObject. validate cleans and checks the grid and asks the service whether
 * the name and domain pair already exists. A successful save is reported to the finished listener.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.accesslist.AccessListField;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.BlockHotspotUsersController;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

public class HotspotAccessDefListsDialog extends LockingDialog<HotspotAccessList> implements SimpleDialog.Listener {

    /**
     * Upper bound on grid rows; once reached, the add button is disabled.
     */
    private static final int MAX_LIST = 1000;
    /**
     * Longest entry accepted by checkGrid, in characters.
     */
    private static final int MAX_DEF_LENGTH = 20;
    /**
     * Matches digit-only text, including the empty string, though empty rows are removed before
     * matching.
     */
    private static final String ALL_NUMS = "^[0-9]*$";

    private TextField nameField;
    private DomainWidget domainField;
    private ComboBox typeListField;
    private Button addNumButton;
    private Button delNumButton;
    private BeanItemContainer<Def> numbersContainer;
    private Grid numbersGrid;
    /**
     * Domain the edited list had when it was loaded; used to detect a domain change on edit and
     * passed to the edit call so the service gets the domain as it was before editing.
     */
    private String oldDomain;
    private BlockHotspotUsersController.OperationFinishedListener finishedListener;
    private Pattern numberPattern = Pattern.compile(ALL_NUMS);

    /**
     * Creates the dialog
     * @param dialogTitle dialog title
     * @param content dialog content
     */
    public HotspotAccessDefListsDialog(final String dialogTitle, final Component content, TabManId tabManId, BlockHotspotUsersController.OperationFinishedListener finishedListener) {
        // Fields are built in the constructor, so one dialog instance is reused across create and
        // edit by calling setObject each time.
        super(dialogTitle, content, tabManId);
        this.finishedListener = finishedListener;
        setHeight(600, Sizeable.Unit.PIXELS);
        nameField = GuiTools.createSimpleTextItem(Msg.getMessage(AccessListField.fname.getLabelKey()), "", 255);
        nameField.setId(AccessListField.fname.getName());
        nameField.setRequired(true);
        // Shows the user the allowed length and the forbidden characters; validate separately
        // rejects CSV-restricted characters.
        new Hint().length(0, 255).restricted("=@+#$%^&*|'").addTo(nameField);

        domainField = new DomainWidget(true, false, false, DomainType.service);
        domainField.setId(AccessListField.domain.getName());
        domainField.setCaption(Msg.getMessage(AccessListField.domain.getLabelKey()));
        domainField.setRequired(true);

        List<FilterListType> typeList = Stream.of(FilterListType.values()).collect(Collectors.toList());
        typeListField = GuiTools.createComboBoxItem(Msg.getMessage(AccessListField.type.getLabelKey()), AccessListField.type.getName());
        typeListField.setNullSelectionAllowed(false);
        typeListField.setNewItemsAllowed(false);
        typeListField.setTextInputAllowed(false);
        typeListField.addItems(typeList);
        // Preselects the first enum constant so the combo box, which disallows null, always has a
        // value that getObject can cast.
        typeListField.select(typeListField.getItemIds().iterator().next());

        numbersContainer = new BeanItemContainer<>(Def.class);
        numbersGrid = new Grid();
        numbersGrid.setContainerDataSource(numbersContainer);
        numbersGrid.getColumns().get(0).setHeaderCaption(Msg.getMessage("HotspotAccessListsField.def.label"));
        numbersGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        numbersGrid.setEditorEnabled(true);
        // Unbuffered editing writes each edit straight into the Def bean, so getObject and
        // checkGrid see typed values without an explicit editor save.
        numbersGrid.setEditorBuffered(false);
        numbersGrid.setSizeUndefined();

        //--------------------- buttons block (bean list area) -----------------
        HorizontalLayout addDelBtns = new HorizontalLayout();
        addDelBtns.setSpacing(true);
        addNumButton = new Button();
        addNumButton.setIcon(FontAwesome.PLUS_CIRCLE);
        addNumButton.setId(DomId.BUTTON_ADD.getId());
        addNumButton.addStyleName("primary");
        // The intersection cast makes the lambda serializable, which Vaadin needs to serialize the
        // component tree with the session.
        addNumButton.addClickListener((Button.ClickListener & Serializable) e -> {
            // Adds an empty row for the user to type into; empty rows are dropped by checkGrid and
            // getObject.
            numbersContainer.addBean(new Def(""));
            updateAddDelBtnsState();
        });
        delNumButton = new Button();
        delNumButton.setIcon(FontAwesome.MINUS_CIRCLE);
        delNumButton.setId(DomId.BUTTON_DELETE.getId());
        delNumButton.addStyleName("danger");
        delNumButton.setWidth("70px");
        delNumButton.addClickListener((Button.ClickListener & Serializable) e -> {
            removeSelectedItem();
            updateAddDelBtnsState();
        });

        HorizontalLayout helpData = new HorizontalLayout();
        Label helpText = new Label(Msg.getMessage("hotspotDefAccessList.dialog.help"));

        Image img = new Image();
        img.setIcon(FontAwesome.INFO_CIRCLE);
        helpData.addComponents(img, LightUITools.createDivider(6), helpText);
        helpData.setComponentAlignment(img, Alignment.MIDDLE_RIGHT);
        helpData.setComponentAlignment(helpText, Alignment.MIDDLE_RIGHT);

        addDelBtns.addComponents(addNumButton, delNumButton, helpData);
        addDelBtns.setComponentAlignment(addNumButton, Alignment.MIDDLE_LEFT);
        addDelBtns.setComponentAlignment(delNumButton, Alignment.MIDDLE_LEFT);
        addDelBtns.setComponentAlignment(helpData, Alignment.MIDDLE_RIGHT);
        addDelBtns.setExpandRatio(helpData, 1f);
        addDelBtns.setSizeFull();
        addDelBtns.addStyleName("add-del-btns-pad");

        //--------------------- build dialog's area ----------------------------
        getDialogContent().addComponents(nameField, domainField, typeListField, addDelBtns, numbersGrid);
        // Registers this dialog so its onClose receives the OK or cancel response.
        setListener(this);
    }

    /**
     * Removes the row open in the editor if there is one, otherwise the selected row, and then
     * keeps a selection so repeated deletes work. Example with 5 rows: deleting index 2 leaves 4
     * rows and reselects index 2, which is the former next row; deleting index 4 gives 4 - 1 = 3 <
     * 4, so the new last row, index 3, is selected.
     */
    void removeSelectedItem() {
        Object currentId = numbersGrid.getEditedItemId();
        if (currentId != null) {
            numbersContainer.removeItem(currentId);
        } else {
            currentId = numbersGrid.getSelectedRow();
            if (currentId != null) {
                int itemIdx = numbersContainer.getItemIds().indexOf(currentId);
                if (itemIdx >= 0) {
                    numbersContainer.removeItem(currentId);
                    if (numbersContainer.size() > 0) {
                        itemIdx = numbersContainer.size() - 1 < itemIdx ? numbersContainer.size() - 1 : itemIdx;
                        numbersGrid.select(numbersContainer.getItemIds().get(itemIdx));
                    }
                }
            }
        }
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        // Returning false keeps the dialog open with its error markers, or after a failed save
        // with its notification, so the edits are not lost.
        if (responseType == SimpleDialog.ResponseType.OK) {
            if (!validate()) {
                return false;
            } else {
                HotspotAccessList hotspotAccessList = getObject();
                try {
                    // An enabled name field means create mode, because setObject(null) enables it
                    // and setObject with a list disables it.
                    if (nameField.isEnabled()) {
                        HotspotAccessListsDataService.getInstance().createHotspotDefAccessList(hotspotAccessList);
                    } else {
                        HotspotAccessListsDataService.getInstance().editHotspotDefAccessList(hotspotAccessList, oldDomain);
                    }
                    // Called only after the create or edit call returns without CyberixException.
                    finishedListener.operationFinished("Success!");
                } catch (CyberixException e) {
                    Log.L.debug("Failed to save on NBI: " + e);
                    GuiTools.showNotification("Failed to save on NBI. Look at error.LOG",
                            Notification.Type.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public HotspotAccessList getObject() {
        // In edit mode this reuses the loaded object so fields not shown here, such as id, are
        // kept; in create mode a new one is made.
        HotspotAccessList result = super.getObject();
        if (result == null) {
            result = new HotspotAccessList();
        }
        result.setName((String) nameField.getValue());
        result.setDomain(domainField.getStringValue());
        result.setListType(((FilterListType) typeListField.getValue()).name());
        // Blank rows are left out, so the saved list holds only entries the user filled in.
        ArrayList<String> resultList = numbersContainer.getItemIds().stream().map(Def::getNumber).filter(num -> !num.isEmpty()).
                collect(Collectors.toCollection(ArrayList::new));
        result.setList(resultList);
        return result;
    }

    @Override
    public void setObject(final HotspotAccessList item) {
        // A null item switches the dialog to create mode and resets every field.
        if (item == null) {
            clearAllFields();
            setCaption(Msg.getMessage("view.hotspotaccesslist.create"));
        } else {
            setCaption(Msg.getMessage("view.hotspotaccesslist.edit"));
            nameField.setValue(item.getName());
            nameField.setEnabled(false);
            oldDomain = item.getDomain();
            if (StringTools.isEmpty(item.getDomain())) {
                domainField.setValue(null);
            } else {
                domainField.setValue(Collections.singleton(new Domain(item.getDomain())));
            }
            if (!StringTools.isEmpty(item.getListType())) {
                // Any type text other than WHITE, compared ignoring case, is shown as BLACK.
                FilterListType type = FilterListType.WHITE.name().equalsIgnoreCase(item.getListType()) ? FilterListType.WHITE : FilterListType.BLACK;
                typeListField.select(type);
            }
            // Clears rows left from the previous use of this dialog before loading the item's
            // entries.
            numbersContainer.removeAllItems();
            if (item.getList() != null && !item.getList().isEmpty()) {
                item.getList().forEach(e -> {
                    numbersContainer.addBean(new Def(e));
                });
                updateAddDelBtnsState();
            }
        }
        // Stores the item in the base class so getObject can return and update it later.
        super.setObject(item);
    }

    /**
     * Check grid content. Clean from empty rows
     * @return null if all numbers valid, "0" if the grid is empty, or the first invalid number
     */
    private String checkGrid() {
        // Has a side effect: the container is rebuilt without blank rows, so the grid itself shows
        // the cleaned list. Example: rows "123", "" and "45a" become "123" and "45a"; "45a" fails
        // the pattern, so it is returned and shown in the wrong-number error.
        List<Def> defs = numbersContainer.getItemIds().stream().filter(e -> !e.getNumber().isEmpty()).collect(Collectors.toList());
        numbersContainer.removeAllItems();
        numbersContainer.addAll(defs);
        if (numbersContainer.size() < 1) {
            numbersGrid.setComponentError(new UserError(Msg.getMessage("hotspotDefAccessList.dialog.addNumber.hint")));
            return "0";
        }
        for (Def def : defs) {
            if (def.getNumber() != null && numberPattern.matcher(def.getNumber()).matches()) {
                // An entry of 21 digits fails here, and the error shows its first 20 digits
                // followed by "...".
                if (def.getNumber().length() > MAX_DEF_LENGTH) {
                    numbersGrid.setComponentError(new UserError(Msg.getMessage("hotspotDefAccessList.dialog.lengthExceed.hint") +
                            def.getNumber().substring(0, MAX_DEF_LENGTH) + "..."));
                    return def.getNumber();
                }
            } else {
                numbersGrid.setComponentError(new UserError(Msg.getMessage("hotspotDefAccessList.dialog.wrongNumber.hint") + def.getNumber()));
                return def.getNumber();
            }
        }
        return null;
    }

    @Override
    public boolean validate() {
        // Clears markers from an earlier attempt so only current problems are flagged.
        clearComponentErrors();
        boolean valid = super.validate();
        if (StringTools.isEmpty((String) nameField.getValue())) {
            nameField.setComponentError(new UserError(Msg.getMessage("view.accesslist.error.empty")));
            valid = false;
        }
        if (CyberixValidation.isContainCSVRestrictedChars((String) nameField.getValue())) {
            nameField.setComponentError(new UserError(Msg.getMessage("common.restricted.chars")));
            valid = false;
        }
        if (StringTools.isEmpty(domainField.getStringValue())) {
            domainField.setComponentError(new UserError(Msg.getMessage("view.accesslist.error.empty")));
            valid = false;
        }
        // Any non-null result, including "0" for an empty grid, fails validation; checkGrid has
        // already set the grid error.
        if (checkGrid() != null) {
            valid = false;
        }
        // The existence lookup runs only when the name passed the earlier checks, which avoids
        // calling the service with an empty or restricted name.
        if (nameField.getComponentError() == null) {
            String name = (String) nameField.getValue();
            String domain = domainField.getStringValue();
            boolean listIsExist = HotspotAccessListsDataService.getInstance().checkDefListExisting(name, domain);

            // In create mode any existing list with this name and domain blocks the save, and both
            // fields are marked.
            if (nameField.isEnabled() && listIsExist) {
                nameField.setComponentError(new UserError(Msg.getMessage("view.hotspot.access.list.exist.error", new Object[]{name, domain})));
                domainField.setComponentError(new UserError(Msg.getMessage("view.hotspot.access.list.exist.error", new Object[]{name, domain})));
                valid = false;
            }

            // In edit mode the unchanged name and domain find the list being edited, so only a
            // change to a domain that already holds this name is an error.
            if (!nameField.isEnabled() && listIsExist && !domain.equals(oldDomain)) {
                domainField.setComponentError(new UserError(Msg.getMessage("view.hotspot.access.list.exist.error", new Object[]{name, domain})));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Keeps the buttons matching the row count: adding stops at MAX_LIST rows, and deleting is off
     * when the grid is empty.
     */
    private void updateAddDelBtnsState() {
        if (numbersContainer.size() >= MAX_LIST) {
            addNumButton.setEnabled(false);
            delNumButton.setEnabled(true);
        } else if (numbersContainer.size() < 1) {
            addNumButton.setEnabled(true);
            delNumButton.setEnabled(false);
        } else {
            addNumButton.setEnabled(true);
            delNumButton.setEnabled(true);
        }
    }

    @Override
    public void show() {
        // Removes error markers left from the last time the dialog was shown.
        clearComponentErrors();
        super.show();
    }

    private void clearComponentErrors() {
        nameField.setComponentError(null);
        domainField.setComponentError(null);
        typeListField.setComponentError(null);
        numbersGrid.setComponentError(null);
    }

    /**
     * Restores create-mode defaults: an editable empty name, no domain, BLACK type, no rows and no
     * previous domain.
     */
    private void clearAllFields() {
        nameField.setValue("");
        nameField.setEnabled(true);
        domainField.setValue(null);
        typeListField.select(FilterListType.BLACK);
        numbersContainer.removeAllItems();
        oldDomain = null;
    }
}
