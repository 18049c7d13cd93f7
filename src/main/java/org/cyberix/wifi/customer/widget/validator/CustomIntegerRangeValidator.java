/*
 * Range validator for text input holding integers, parsed with Integer.parseInt, whose
 * NumberFormatException the base class reports as an invalid value.
 */
package org.cyberix.wifi.customer.widget.validator;

public class CustomIntegerRangeValidator extends CustomRangeValidator<Integer> {

    public CustomIntegerRangeValidator(String errorMessage, Integer minValue, Integer maxValue) {
        super(errorMessage, Integer.class, minValue, maxValue);
    }

    @Override
    public Integer parse(String value) {
        return Integer.parseInt(value);
    }
}
