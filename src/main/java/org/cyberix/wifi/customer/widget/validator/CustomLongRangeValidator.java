/*
 * Range validator for text input holding longs, parsed with Long.parseLong, whose
 * NumberFormatException the base class reports as invalid.
 */
package org.cyberix.wifi.customer.widget.validator;

public class CustomLongRangeValidator extends CustomRangeValidator<Long> {

    public CustomLongRangeValidator(String errorMessage, Long minValue, Long maxValue) {
        super(errorMessage, Long.class, minValue, maxValue);
    }

    @Override
    public Long parse(String value) {
        return Long.parseLong(value);
    }
}
