/*
 * A text field with a WiFi button that opens SsidSelectionDialog preloaded with the current value.
 * Confirming with OK copies the dialog's object into the field. Every internal value change
 * refreshes the shown text and then notifies the change listener.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.server.FontAwesome;

import java.util.Collections;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.TextButtonField;

public class DomainSsidWidget extends TextButtonField<NbiNameDomain> {

    private final SsidSelectionDialog dialog;
    private DomainSsidChangeListener changeListener;

    public DomainSsidWidget(boolean hasEmpty, SSIDLoader loader) {
        this(Msg.getMessage("view.widgets.ssiddomain.title"),
                Msg.getMessage("view.widgets.ssiddomain.descr"), hasEmpty, loader);
    }

    public DomainSsidWidget(String title, String description, boolean hasEmpty, SSIDLoader ssidLoader) {
        super(title);
        setButtonIcon(FontAwesome.WIFI);
        setButtonDescription(description);
        // The field is required unless an empty value is permitted.
        setRequired(!hasEmpty);

        dialog = new SsidSelectionDialog(ssidLoader);
        dialog.setListener(responseType -> {
            // Only OK takes the dialog's object; any other response leaves the value unchanged.
            if (responseType == SimpleDialog.ResponseType.OK) {
                setValue(dialog.getObject());
            }
            return true;
        });
    }

    @Override
    protected void onEditButtonPressed() {
        dialog.setObject(getValue());
        dialog.show();
    }

    public Class<? extends NbiNameDomain> getType() {
        return null;
    }

    public void setChangeListener(DomainSsidChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    protected void setInternalValue(NbiNameDomain newValue) {
        super.setInternalValue(newValue);
        updateDomainSsidField();
        if (changeListener != null) {
            // Listeners get an empty set for a cleared value, otherwise a singleton.
            changeListener.domainSsidChanged(newValue == null ? Collections.emptySet() : Collections.singleton(newValue));
        }
    }

    private void updateDomainSsidField() {
        NbiNameDomain value = getValue();
        // Name "guest" and domain "corp" display as "guest:corp"; no value shows an empty string.
        setText(value == null ? "" : String.join(":", value.getName(), value.getDomain()));
    }
}
