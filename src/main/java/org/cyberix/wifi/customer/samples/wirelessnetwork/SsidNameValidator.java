/*
 * Checks an SSID name typed into a text field, returning false and attaching a localized error to
 * the field at the first failed check. The name must first pass CyberixValidation.isValidSsidName.
 * It must then have no leading or trailing characters that String.trim would remove.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.server.UserError;
import com.vaadin.v7.ui.TextField;

import java.util.function.Predicate;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;

public class SsidNameValidator implements Predicate<TextField> {

    @Override
    public boolean test(TextField textField) {
        final String text = textField.getValue();
        if (!CyberixValidation.isValidSsidName(text)) {
            textField.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.ssidName")));
            return false;
        }
        if (!text.equals(text.trim())) {
            textField.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.ssidLastCharacterSpace")));
            return false;
        }
        return true;
    }

}
