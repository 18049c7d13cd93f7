/*
 * Validates string input against a numeric range by converting it with the subclass's parse and
 * handing the result to a wrapped Vaadin RangeValidator. Any failure, whether in parsing or in the
 * range check, is logged and becomes false, so the user sees the same error message either way.
 */
package org.cyberix.wifi.customer.widget.validator;

import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.validator.AbstractValidator;
import com.vaadin.v7.data.validator.RangeValidator;

import org.cyberix.wifi.customer.logging.Log;

public abstract class CustomRangeValidator<T extends Comparable> extends AbstractValidator<String> {
    private final RangeValidator<T> rangeValidator;

    public CustomRangeValidator(String errorMessage, Class<T> type, T minValue, T maxValue) {
        super(errorMessage);
        rangeValidator = new RangeValidator<>(errorMessage, type, minValue, maxValue);
    }

    @Override
    protected boolean isValidValue(String value) {
        // The two specific catches give range and parse failures their own log text, and the last
        // catch turns any other exception into an invalid result instead of letting it propagate.
        try {
            T result = parse(value);
            rangeValidator.validate(result);
            return true;
        } catch (Validator.InvalidValueException ive) {
            Log.L.info(() -> "Invalid value '" + value + "'", ive);
            return false;
        } catch (NumberFormatException nfe) {
            Log.L.info(() -> "Cannot parse value '" + value + "'", nfe);
            return false;
        } catch (Exception e) {
            Log.L.info(() -> "Unknown exception. Value '" + value + "'", e);
            return false;
        }
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }

    public abstract T parse(String value);

    /**
     * Changes only the upper bound of the wrapped validator; the minimum given to the constructor
     * stays as it was.
     */
    public void setMaxValue(T value){
        rangeValidator.setMaxValue(value);
    }
}
