/*
 * Provides a tab of the user master dialog that edits only a user's block flag and shows the user
 * name read-only. The callback from getListener must run before the save button is used. It stores
 * the current user, loads name and block into the fields, applies visibility settings and clears
 * field errors. On save, the stored user is cloned, the block flag is copied from the checkbox
 * with null counted as false, and both users go to the supplied save handler. The dialog closes
 * through the close handler only if saving raised no exception; otherwise the message is shown and
 * the tab stays open.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.tools.GuiTools;

@SuppressWarnings("serial")
@Deprecated
public class EditHotspotUserDialogTab implements UserMasterDialogTab {

    /**
     * ID matches the DOM id given to the content layout in the constructor.
     */
    public static final String ID = "hotspot_config";

    /**
     * Persists the edit; any exception it throws keeps the dialog open and shows its message.
     */
    public interface HotspotUserSaveHandler {
        void saveUser(User oldUser, User newUser) throws CyberixException;
    }

    /**
     * Holds the fields in creation order: name, then block.
     */
    private List<AbstractField> widgetList;

    private TextField name;
    private CheckBox block;

    private VerticalLayout dialogContent;

    /**
     * Set by the tab-opened callback; the save click clones it, so the tab must have been opened
     * first.
     */
    private User currentUser;

    public EditHotspotUserDialogTab(final HotspotUserSaveHandler saveHandler,
            final CloseDialogHandler closeHandler) {
        SettingsModel settings = App.getInstance().getSettings();

        dialogContent = new VerticalLayout();
        dialogContent.setId("hotspot_config");
        dialogContent.setMargin(new MarginInfo(false, true, false, true));
        GuiTools.preventChildFieldsFromAutoFill(dialogContent);

        widgetList = new ArrayList<>();
        // Creates the name field with a limit of 50 characters. The hint describes Latin letters,
        // digits, space, underscore, dot and hyphen.
        name = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.name"), "", 50, "name");
        name.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId());
        new Hint()
                .length(1, 50)
                .lowercase(true)
                .uppercase(true)
                .digits(true)
                .onlyLatin(true)
                .special(" _.-")
                .addTo(name);
        dialogContent.addComponent(name);
        widgetList.add(name);

        HorizontalLayout pwdPanel = new HorizontalLayout();
        pwdPanel.setSpacing(false);
        pwdPanel.setWidth("100%");

        dialogContent.addComponent(block = new CheckBox());
        widgetList.add(block);
        block.setCaption(Msg.getMessage("view.users.column.block"));
        // The temporary id "block" serves as the settings key for the visibility and mandatory
        // lookups, and is replaced by the DOM id once those lookups are done.
        block.setId("block");
        block.setVisible(isVisibleField(block.getId()));
        block.setRequired(settings.isMandatoryField(block.getId()));
        block.setId(DomId.EDIT_WIFI_USERS_DIALOG_BLOCK.getId());

        Button saveButton = new Button(Msg.getMessage("view.users.setting.column.yes"));
        saveButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
        saveButton.setIcon(FontAwesome.SAVE);
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // needClose is cleared only in the catch block, so any exception keeps the dialog
            // open.
            boolean needClose = true;
            User oldUser = currentUser;
            User newUser = null;
            Log.FILE.info("save user buttonClick: Start.");
            try {
                // Edits go to the clone, leaving oldUser as the original state handed to the save
                // handler.
                newUser = oldUser.clone();

                // An unset checkbox value is treated as not blocked.
                if (block.getValue() != null) {
                    newUser.setBlock((boolean) block.getValue());
                } else {
                    newUser.setBlock(false);
                }

                Log.FILE.info("Save user: oldUser = %s; newUser = %s", oldUser, newUser);
                saveHandler.saveUser(oldUser, newUser);
            } catch (Exception e) {
                Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
                GuiTools.showErrorNotification(e.getMessage());
                needClose = false;
            }
            if (needClose) {
                closeHandler.closeDialog();
            }
        });

        Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
        cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
        cancelButton.setIcon(FontAwesome.BAN);
        // Cancel closes the dialog without copying or saving anything.
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> closeHandler.closeDialog());

        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);

        buttonPanel.addComponent(saveButton);
        buttonPanel.addComponent(cancelButton);

        buttonPanel.setSizeFull();
        dialogContent.addComponent(buttonPanel);
    }

    @Override
    public String getTabCaption() {
        return Msg.getMessage("user.masterdialog.config");
    }

    @Override
    public Component getTabContent() {
        return dialogContent;
    }

    private boolean isVisibleField(final String fieldName) {
        // Example: fieldName "block" reads setting "fieldlist.visible.block"; a missing setting
        // gives null, and true is passed as the default to Convert.getBoolean.
        String key = "fieldlist.visible." + fieldName;
        String value = App.getInstance().getSettings().get(key, null);
        return Convert.getBoolean(value, true);
    }

    @Override
    public UserMasterDialog.TabOpenedListener getListener() {
        return (User currentUser, TabSheet tabSheet, EditMode editMode) -> {
            this.currentUser = currentUser;

            // The fields are filled first and the errors cleared afterwards, so an error raised
            // while loading the new values does not stay visible.
            setEditDialogValuesForExistingUser(currentUser);

            setFieldsVisibilityFromSettings();
            clearComponentErrors();

            // Undefined sizes let the layout and the tab sheet size themselves to this tab's
            // content.
            dialogContent.setSizeUndefined();
            tabSheet.setSizeUndefined();
        };
    }

    private void setFieldsVisibilityFromSettings() {
        block.setVisible(isVisibleField("block"));
        // Validation markers are hidden on the name field, which is also disabled while editing.
        name.setValidationVisible(false);
    }

    private void setEditDialogValuesForExistingUser(final User user) {
        // The name is shown but cannot be changed; only the block flag is edited.
        name.setEnabled(false);
        block.setValue(user.getBlock());
        name.setValue(user.getName());
    }

    private void clearComponentErrors() {
        name.setComponentError(null);
        block.setComponentError(null);
    }
}
