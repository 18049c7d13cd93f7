/*
 * Checks that a field's value, read as an integer, lies between minValue and maxValue inclusive;
 * when it does not, the field is set to the bound it crossed and a validation error carrying
 * validatorMsg is thrown.
 */
package org.cyberix.wifi.customer.tools;

import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractTextField;

import org.cyberix.ui.tools.Convert;

public class PageValidator implements com.vaadin.v7.data.Validator {

    private final String validatorMsg;
    private final int minValue;
    private final int maxValue;
    private final AbstractTextField field;

    public PageValidator(String validatorMsg, int minValue, int maxValue, AbstractTextField field) {
        this.validatorMsg = validatorMsg;
        this.minValue     = minValue;
        this.maxValue     = maxValue;
        this.field        = field;
    }

    @Override
    public void validate(Object value) throws Validator.InvalidValueException {
        int ic;

        ic = Convert.getInt(value.toString(), minValue);

        // Example: with a range of 1 to 50, input 0 sets the field to "1" and input 75 sets it to
        // "50", and each then throws.
        if(ic < minValue) {
            field.setValue(Integer.toString(minValue));
            throw new Validator.InvalidValueException(validatorMsg);
        } else if(ic > maxValue) {
            field.setValue(Integer.toString(maxValue));
            throw new Validator.InvalidValueException(validatorMsg);
        }
    }
}
