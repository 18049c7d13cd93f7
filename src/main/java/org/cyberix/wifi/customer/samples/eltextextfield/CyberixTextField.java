/*
 * TextField subclass whose two constructors both set the null representation to empty text, so
 * null shows as an empty field.
 */
package org.cyberix.wifi.customer.samples.eltextextfield;

import com.vaadin.v7.ui.TextField;

/**
 * Text field of the program: a null value shows as an empty field (not as "null").
 */
public class CyberixTextField extends TextField {

    public CyberixTextField() {
        setNullRepresentation("");
    }

    public CyberixTextField(String caption, String value) {
        super(caption, value);
        setNullRepresentation("");
    }
}
