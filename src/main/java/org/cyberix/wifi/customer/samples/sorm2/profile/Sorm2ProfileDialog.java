/*
 * A dialog that creates or edits one SORM2 profile. The constructor lays out name, description,
 * domain, IP, port and secret fields and installs a response listener. setObject fills the fields
 * and, in edit mode only, stores the original item through the superclass and disables the name
 * field. On OK the listener validates, builds a fresh item from the field values, and calls
 * addProfile when no object is stored or editProfile otherwise, logging a create or an edit diff.
 * A successful save runs the Runnable given to setSaveListener, while a failure shows a
 * notification and the listener returns false.
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import com.vaadin.server.SystemError;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Sorm2ProfileLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

public class Sorm2ProfileDialog extends LockingDialog<Sorm2ProfileItem> {

    private final TextField nameFld;
    private final TextField descrFld;

    private final TextField ipFld;
    private final TextField secretFld;
    private final DomainWidget domainFld;
    private final LongNumberField portFld;

    /**
     * Optional callback that runs after a successful save. While it is null, nothing extra runs.
     */
    private Runnable onSave;

    private final Sorm2ProfileLogger sorm2Logger =
            Sorm2ProfileLogger.getInstance();

    public Sorm2ProfileDialog(String title) {
        super(title, new VerticalLayout(), TabManId.locationSubnet);

        // Fixed DOM ids on both buttons and on every field let each element be found by id.
        getOkButton().setId(DomId.EDIT_SORM2_PROFILE_DIALOG_CONFIRM.getId());
        getCancelButton().
                setId(DomId.EDIT_SORM2_PROFILE_DIALOG_CANCEL.getId());

        ComponentContainer content = getDialogContent();

        // The last argument, 32, equals the upper bound of the pname pattern in Sorm2ProfileField,
        // just as 512 and 60 below match the description and secret patterns.
        nameFld = GuiTools.createSimpleTextItem(
                Sorm2ProfileField.pname.getName(), "", 32);
        nameFld.setId(DomId.SORM2_PROFILE_NAME.getId());
        content.addComponent(nameFld);

        descrFld = GuiTools.createSimpleTextItem(
                Sorm2ProfileField.description.getName(), "", 512);
        descrFld.setId(DomId.SORM2_PROFILE_DESCR.getId());
        content.addComponent(descrFld);

        // The domain starts empty and is marked required. validate also reports an empty domain on
        // its own check.
        domainFld = new DomainWidget(true, false, DomainType.both);
        domainFld.setId(DomId.SORM2_PROFILE_DOMAIN.getId());
        domainFld.setCaption(Sorm2ProfileField.domain.getName());
        domainFld.setValueAsSingleString(StringUtils.EMPTY);
        domainFld.setWidth("100%");
        domainFld.setRequired(true);
        content.addComponent(domainFld);

        // 15 equals the length of the longest dotted IPv4 text, 255.255.255.255.
        ipFld = GuiTools.createSimpleTextItem(Sorm2ProfileField.ip.getName(), "",
                15);
        ipFld.setId(DomId.SORM2_PROFILE_IP.getId());
        content.addComponent(ipFld);

        // 1813 is the default shown here and also the value setObject falls back to when no port
        // is known.
        portFld = GuiTools.createSimpleNumberItem(
                Sorm2ProfileField.port.getName(), "1813",
                5);
        portFld.setId(DomId.SORM2_PROFILE_PORT.getId());
        content.addComponent(portFld);

        secretFld = GuiTools.createSimpleTextItem(
                Sorm2ProfileField.secret.getName(), "",
                60);
        secretFld.setId(DomId.SORM2_PROFILE_SECRET.getId());
        content.addComponent(secretFld);

        // For OK the listener returns false when validation or the service call fails, and true
        // after a successful save. Any other response type returns true at once.
        super.setListener((SimpleDialog.ResponseType close) -> {
            if (close == SimpleDialog.ResponseType.OK) {
                clearRequiredFlds();
                if (! validate()) {
                    return false;
                }

                // A new item is always built from the fields. In edit mode the name field is
                // disabled, so the name sent to editProfile is the one setObject loaded.
                Sorm2ProfileItem newItem = new Sorm2ProfileItem();
                newItem.setName(nameFld.getValue());
                newItem.setDescription(descrFld.getValue());
                newItem.setDomain(domainFld.getStringValue());
                newItem.setIp(ipFld.getValue());
                // The field's long value is narrowed to int for setPort.
                newItem.setPort(portFld.getLongValue().intValue());
                newItem.setSecret(secretFld.getValue());

                try {
                    // A null stored object selects the add path, because setObject stores the
                    // object only in edit mode.
                    Sorm2ProfileItem item = getObject();
                    if (item == null) {
                        Sorm2DataService.getInstance().addProfile(newItem);
                        sorm2Logger.log(newItem.getName(),
                                newItem.getDomain(), 
                                Action.CREATE, newItem.toString());
                    } else {
                        Sorm2DataService.getInstance().editProfile(newItem);
                        // The diff between the stored original and the new item is logged under
                        // the original's name and domain.
                        String diffMsg = Sorm2ProfileItem.getModifiedFields(
                                item, newItem);
                        sorm2Logger.log(item.getName(),
                                item.getDomain(),
                                Action.EDIT, diffMsg);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown by checkResponse in the service, is
                    // shown to the user. Returning false also skips onSave.
                    GuiTools.showNotification(e);
                    return false;
                }
                // Reached only after add or edit returned normally.
                if (onSave != null) {
                    onSave.run();
                }
            }
            return true;
        });
    }

    /**
     * Sets the object to be filled in the underlying form.
     * @param object instance of object to be modified
     * @param mode edit mode of the dialog
     */
    public void setObject(Sorm2ProfileItem object, EditMode mode) {
        // In any other mode the superclass object is not set here, so the OK listener takes the
        // add path only when no object was stored earlier.
        if (EditMode.edit.equals(mode)) {
            super.setObject(object);
            nameFld.setEnabled(false);
        }
        clearRequiredFlds();
        // A null object or an empty attribute puts an empty string in the field, so no field keeps
        // a value from a previous item.
        nameFld.setValue(object != null && StringUtils.isNotEmpty(
                object.getName()) ? object.getName() : StringUtils.EMPTY);
        descrFld.setValue(object != null && StringUtils.isNotEmpty(
                object.getDescription()) ? object.getDescription() :
                StringUtils.EMPTY);
        ipFld.setValue(object != null && StringUtils.isNotEmpty(
                object.getIp()) ? object.getIp() : StringUtils.EMPTY);
        secretFld.setValue(object != null && StringUtils.isNotEmpty(
                object.getSecret()) ? object.getSecret() : StringUtils.EMPTY);
        // A null object clears the domain widget. Otherwise the item's domain is loaded as a
        // single string.
        if (object == null) {
            domainFld.setValue(null, false);
        } else {
            domainFld.setValueAsSingleString(object.getDomain());
        }
        // A missing object or port falls back to 1813. For example, an item with port 1645 shows
        // 1645, and a new profile shows 1813.
        portFld.setValueNonZero((object == null ||
                    object.getPort() == null) ? 1813 : object.getPort()
                                               .longValue());
    }

    /**
     * Removes error markers from all six fields so messages from an earlier failed validation do
     * not linger.
     */
    private void clearRequiredFlds() {
        nameFld.setComponentError(null);
        descrFld.setComponentError(null);

        domainFld.setComponentError(null);
        ipFld.setComponentError(null);
        portFld.setComponentError(null);
        secretFld.setComponentError(null);
    }

    /**
     * Runs the superclass validators first, then the IP check, but only when the IP field is
     * required, and then the domain check. Every check runs even after a failure, so each bad
     * field gets its own error. For example, an empty domain with a valid IP marks only the domain
     * and returns false.
     */
    @Override
    public boolean validate() {
        // call validator from super class for registered validators
        clearRequiredFlds();
        boolean valid = super.validate();
        if (ipFld.isRequired() && !Tools.checkIp(ipFld.getValue())) {
            String str = Msg.getMessage("view.authnas.ip.error");
            ipFld.setComponentError(new SystemError(str));
            valid = false;
        }
        if (StringTools.isEmpty(domainFld.getStringValue())) {
            String str = Msg.getMessage(
                    "view.subnetPanel.validationErrors.required.domain");
            domainFld.setComponentError(new SystemError(str));
            valid = false;
        }
        return valid;
    }

    /**
     * Replaces any previous callback. Passing null turns it off.
     */
    public void setSaveListener(Runnable onSave) {
        this.onSave = onSave;
    }
}
