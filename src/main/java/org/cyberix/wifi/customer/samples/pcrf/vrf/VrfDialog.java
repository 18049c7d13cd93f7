/*
 * Lets the user create or edit a VRF entry's name, port and secret, and saves it when OK is
 * pressed. setObject fills the three fields; in edit mode it also stores the item and locks the
 * name. The OK listener validates, builds a fresh VrfItem from the fields and calls addVrf or
 * editVrf on VrfsDataService, depending on whether getObject() is null. It then logs the action
 * through VRFLogger and runs the optional save callback.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import com.vaadin.server.SystemError;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.VRFLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class VrfDialog extends LockingDialog<VrfItem> {

    private final TextField             vrfNameField;
    private final TextField             portField;
    private final TextField             secretKeyField;
    private       Runnable             onSave;
    private final VRFLogger vrfLogger = VRFLogger.getInstance();

    public VrfDialog(
            final String dialogTitle) {
        super(dialogTitle, new VerticalLayout(), TabManId.vrf);
        getOkButton().setId(DomId.EDIT_VRF_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.EDIT_VRF_DIALOG_CANCEL.getId());

        final ComponentContainer content = getDialogContent();

        this.vrfNameField = GuiTools.createSimpleTextItem(VrfField.vrf.getName(), "", 255);
        vrfNameField.setId(DomId.EDIT_VRF_DIALOG_VRF_NAME.getId());
        vrfNameField.setRequired(true);
        Hint.vrf().addTo(vrfNameField);
        content.addComponent(vrfNameField);

        this.portField = GuiTools.createSimpleNumberItem(VrfField.port.getName(), "", 255);
        portField.setId(DomId.EDIT_VRF_DIALOG_PORT.getId());
        portField.setRequired(true);
        Hint.port().addTo(portField);
        content.addComponent(portField);

        this.secretKeyField = GuiTools.createSimpleTextItem(VrfField.secret.getName(), "", 255);
        secretKeyField.setId(DomId.EDIT_VRF_DIALOG_SECRET.getId());
        secretKeyField.setRequired(true);
        Hint.secretKey().addTo(secretKeyField);
        content.addComponent(secretKeyField);

        // On OK the listener returns false if validation fails or if the service or logger throws,
        // and returns true otherwise; any other response returns true without touching data.
        super.setListener((final SimpleDialog.ResponseType close) -> {
            if (close == SimpleDialog.ResponseType.OK) {
                clearRequiredFields();
                if (!validate()) {
                    return false;
                }
                // The new item is built only from the current field values, so fields from the old
                // item are never copied over.
                final VrfItem newItem = new VrfItem();
                newItem.setVrf((String) vrfNameField.getValue());
                try {
                    newItem.setPort((String) portField.getValue());
                } catch (final NumberFormatException formatException) {
                    GuiTools.showNotification(formatException);
                }
                newItem.setSecret((String) secretKeyField.getValue());

                final VrfItem oldItem;
                try {
                    oldItem = getObject();
                    // The item is stored only by setObject in edit mode, so a null object here
                    // means add mode.
                    if (oldItem == null) {
                        VrfsDataService.getInstance().addVrf(newItem);
                        vrfLogger.log(newItem.getVrf(), "", Action.CREATE, newItem.toString());
                    } else {
                        VrfsDataService.getInstance().editVrf(oldItem, newItem);
                        // For the edit log, only the changed fields are described, and the secret
                        // is masked, for example "[Port: "1812" -> "1813"; ]".
                        final String msg = VrfItem.getModifiedFields(oldItem, newItem);
                        vrfLogger.log(oldItem.getVrf(), "", Action.EDIT, msg);
                    }
                } catch (final Exception e) {
                    // Any failure from the service or the logger is shown to the user, and the
                    // early return skips onSave.
                    GuiTools.showNotification(e);
                    return false;
                }
                // onSave is optional and runs only after the add or edit call succeeded.
                if (onSave != null) {
                    onSave.run();
                }
            }
            return true;
        });
    }

    public void setObject(final VrfItem item, final EditMode mode) {
        // In edit mode the name field is disabled because the name is the item's id
        // (VrfItem.getId), and editVrf receives the old item alongside the new one.
        if (mode == EditMode.edit) {
            vrfNameField.setEnabled(false);
            super.setObject(item);
        } else {
            vrfNameField.setEnabled(true);
        }
        clearRequiredFields();
        // A null item, or empty values, leave the fields blank, so add mode can be opened with a
        // null item.
        vrfNameField.setValue(item == null || StringUtils.isEmpty(item.getVrf()) ? "" : item.getVrf());
        portField.setValue(item == null || item.getPort() == null ? "" : item.getPort());
        secretKeyField.setValue(item == null || StringUtils.isEmpty(item.getSecret()) ? "" : item.getSecret());
    }

    private void clearRequiredFields() {
        vrfNameField.setComponentError(null);
        portField.setComponentError(null);
        secretKeyField.setComponentError(null);
    }

    @Override
    public boolean validate() {
        clearRequiredFields();
        boolean valid = super.validate();

        // The constructor makes all three fields required, so these checks run unless that flag is
        // changed later.
        if (vrfNameField.isRequired()) {
            if (vrfNameField.getValue() == null || StringTools.isEmpty((String) vrfNameField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.required.vrf");
                vrfNameField.setComponentError(new SystemError(str));
                valid = false;
            } else if (!Tools.checkVrfName((String) vrfNameField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.incorrect.vrf");
                vrfNameField.setComponentError(new SystemError(str));
                valid = false;
            }
        }

        if (portField.isRequired()) {
            if (portField.getValue() == null || StringTools.isEmpty((String) portField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.required.port");
                portField.setComponentError(new SystemError(str));
                valid = false;
            } else if (!Tools.checkIpPort((String) portField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.incorrect.port");
                portField.setComponentError(new SystemError(str));
                valid = false;
            }
        }

        if (secretKeyField.isRequired()) {
            if (secretKeyField.getValue() == null || StringTools.isEmpty((String) secretKeyField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.required.secret");
                secretKeyField.setComponentError(new SystemError(str));
                valid = false;
            } else if (!Tools.checkSecretKey((String) secretKeyField.getValue())) {
                final String str = Msg.getMessage("view.vrfPanel.validationErrors.incorrect.secret");
                secretKeyField.setComponentError(new SystemError(str));
                valid = false;
            }
        }

        return valid;
    }

    /**
     * The callback is kept until it is replaced; passing null turns it off.
     */
    public void setSaveListener(Runnable onSave) {
        this.onSave = onSave;
    }

}
