/*
 * Composite field that edits a quantity as a typed number plus a unit chosen in a combo box, and
 * exposes the total in base units as a Long. Reading multiplies the number by the selected unit's
 * multiplication. Writing does the reverse, taking the first unit from the end of the array that
 * divides the value exactly; with units listed smallest first, as in TrafficQuotaUnit, that is the
 * largest whole unit. Validation checks the typed number against the selected unit's own min and
 * max, not the total.
 */
package org.cyberix.wifi.customer.samples.crud;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * При указании значения 0, значение в поле не отобразится для всех NumberField
 *
 */
public class MultiUnitField extends CustomField<Long> {

    /**
     * multiplication is how many base units one unit holds; min and max bound the typed count in
     * that unit, not the total.
     */
    public static interface Unit {

        public String unit();

        public Long multiplication();

        public Long min();

        public Long max();

        /**
         * Caption key for the unit, e.g. "Unit.kB".
         */
        default String messageKey() {
            return "Unit." + unit();
        }

    }

    protected final LongNumberField numberField;
    protected final ComboBox unitBox;
    protected final ArrayList<Unit> units;

    /**
     * First unit of the array, or null when the array is empty; it is chosen whenever the value is
     * null or zero.
     */
    protected final Unit defunit;

    public MultiUnitField(String caption, Unit[] units) {
        setCaption(caption);

        this.units = new ArrayList<>(Arrays.asList(units));

        this.numberField = new LongNumberField();
        // The inner field's own 1..Long.MAX_VALUE validator and its message are dropped so that
        // validate() here applies the per-unit limits instead.
        numberField.removeAllValidators();
        numberField.setConversionError(null);

        this.unitBox = new ComboBox(null, this.units);

        for (Unit unit : units) {
            unitBox.addItem(unit);
            unitBox.setItemCaption(unit, Msg.getMessage(unit.messageKey()));
        }

        unitBox.setNullSelectionAllowed(false);
        unitBox.setTextInputAllowed(false);

        if (units.length > 0) {
            unitBox.select(units[0]);
            defunit = units[0];
        } else {
            defunit = null;
        }

        setConversionError(Msg.getMessage("numberfield.error"));
    }

    @Override
    protected Component initContent() {
        final HorizontalLayout panel = new HorizontalLayout();
        panel.setStyleName("none-errorindicator");

        panel.setSpacing(true);
        panel.setSizeFull();
        panel.setMargin(false);

        this.numberField.setSizeFull();
        panel.addComponent(this.numberField);
        panel.setExpandRatio(this.numberField, 1f);

        this.unitBox.setSizeUndefined();
        panel.addComponent(this.unitBox);
        panel.setComponentAlignment(this.unitBox, Alignment.BOTTOM_RIGHT);

        return panel;
    }

    @Override
    public Class<? extends Long> getType() {
        return Long.class;
    }

    @Override
    public void setEnabled(boolean enabled) {
        numberField.setEnabled(enabled);
        unitBox.setEnabled(enabled);
    }

    @Override
    public Long getValue() {
        // Example: 5 with kB selected gives 5 * 1024 = 5120. Empty or unparsable text gives null.
        // The product is plain long arithmetic and wraps past the long range.
        if (numberField.getLongValue() != null) {
            Unit u = (Unit) unitBox.getValue();
            return numberField.getLongValue() * u.multiplication();
        } else {
            return null;
        }
    }

    public String getStringValue() {
        try {
            Long l = getValue();
            return l == null ? null : Long.toString(l);
        } catch (NumberFormatException ne) {
            return null;
        }
    }

    @Override
    public void setValue(Long newFieldValue) throws Property.ReadOnlyException, Converter.ConversionException {

        if (newFieldValue == null || newFieldValue == 0L) {//Для нуля и null выбирается единица измерения по умолчанию
            numberField.setValueNonZero(newFieldValue);
            unitBox.setValue(defunit);
            return;
        }

        // Example with TrafficQuotaUnit: 3221225472 is not a multiple of a PB or a TB, but it is 3
        // * 1024^3, so GB is selected and 3 is shown. 1500 divides only by 1 and stays 1500 bytes.
        // If no unit divides the value, neither control changes.
        for (int i = units.size() - 1; i >= 0; i--) {
            Unit u = units.get(i);
            if (newFieldValue % u.multiplication() == 0) {
                unitBox.setValue(u);
                numberField.setValueNonZero(newFieldValue / u.multiplication());
                return;
            }
        }
    }

    public void setStrValue(String strLong) throws Property.ReadOnlyException, Converter.ConversionException {
        Long val = null;
        try {
            // A null or non-numeric string leaves val null, which clears the field.
            val = Long.parseLong(strLong);
        } catch (NumberFormatException e) {
        }
        setValue(val);
    }

    public LongNumberField getNumberField() {
        return numberField;
    }

    @Override
    public void validate() throws Validator.InvalidValueException {

        String err = null;

        // Clears the markers from a previous run first, so a now-valid entry loses its old error.
        setComponentError(null);

        String strVal = (String) numberField.getValue();

        // Empty text always passes here; allowEmpty on the inner field is not consulted.
        if (StringTools.isEmpty(strVal)) {
            return;
        }

        try {
            Long value = Long.parseLong(strVal);
            Unit unit = (Unit) unitBox.getValue();
            // Example: with kB selected, whose min is 100, typing 50 fails with a message naming
            // the unit and its bounds.
            if (unit != null && (value < unit.min() || value > unit.max())) {
                err = SystemLangLabel.valueRangeUnitError.getName(Msg.getMessage(unit.messageKey()), unit.min(), unit.max());
            }

        } catch (NumberFormatException ce) {
            // Text that is not a whole number, or that exceeds the long range, gets the conversion
            // message.
            err = getConversionError();
        }

        if (err != null) {
            numberField.setComponentError(new SystemError(err));
            throw new Validator.InvalidValueException(err);
        }

    }

    public void selectUnit(Unit unit) {
        unitBox.select(unit);
    }

    @Override
    public void setComponentError(ErrorMessage componentError) {
        super.setComponentError(componentError);
        unitBox.setComponentError(componentError);
        numberField.setComponentError(componentError);
    }

    /**
     * Представить строку Long в виде строки, с единицами измерения
     *
     * @param units единицы измерения
     * @param strVal исходное значение
     * @return
     */
    public static String longToUnitString(Unit[] units, String strVal) {

        long val;

        try {
            val = Long.parseLong(strVal);
        } catch (NumberFormatException nfe) {
            return strVal;
        }

        // Uses the same scan as setValue. Example: "2048" with TrafficQuotaUnit values gives "2
        // kB", while "0" divides by every unit and comes out with the last one, "0 PB". Unparsable
        // text is returned unchanged, as is a value that no unit divides.
        for (int i = units.length - 1; i >= 0; i--) {
            Unit u = units[i];
            if (val % u.multiplication() == 0) {
                return "%d %s".formatted(val / u.multiplication(), u.unit());
            }
        }

        return strVal;

    }
}
