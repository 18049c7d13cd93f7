/*
 * Text field with a button that opens ApSelectionDialog at the configured start domain; the chosen
 * access point is looked up again by name through ApService and becomes the field value, while the
 * text shows that value's name.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import com.vaadin.server.FontAwesome;

import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.TextButtonField;

/**
 * Simple ap field implementation
 *
 */
public class ApField extends TextButtonField<ApInfo> {

    private String startDomain = null;

    public ApField() {
        super();
        this.setButtonIcon(FontAwesome.SITEMAP);
        this.setInputPrompt(ApLangLabel.ACCESS_POINT.text());
        this.setButtonDescription(ApLangLabel.CHOOSE_FROM_LIST.text());
    }

    @Override
    protected void onEditButtonPressed() {
        ApSelectionDialog dialog = new ApSelectionDialog(startDomain);
        dialog.setObject(getValue());
        // Only OK changes the value: a chosen row is replaced by the ApService lookup of its name,
        // and a null object, as left by the dialog's clear button, empties the field.
        dialog.setListener(responseType -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                ApInfo apInfo  = dialog.getObject();
                if (apInfo != null) {
                    String name = apInfo.getName();
                    setValue(ApService.getInstance().getApInfoByFreeFilter(name));
                } else {
                    setValue(null);
                }
            }
            return true;
        });
        dialog.show();
    }

    /**
     * Takes effect on the next button press, since each press builds a new dialog from it.
     */
    public void setStartDomain(String domain) {
        this.startDomain = domain;
    }

    @Override
    protected void setInternalValue(ApInfo newValue) {
        super.setInternalValue(newValue);
        this.setText(newValue == null ? null : newValue.getName());
    }

    @Override
    public Class<? extends ApInfo> getType() {
        return ApInfo.class;
    }

}
