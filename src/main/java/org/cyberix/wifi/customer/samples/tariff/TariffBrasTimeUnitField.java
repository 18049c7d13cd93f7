/*
 * Provides a duration input that pairs a number field with a unit selector, and ready-made unit
 * sets for session and idle timeouts. Each TimeUnit carries a label, a multiplier to seconds, and
 * the allowed minimum and maximum counted in that unit. The units go to MultiUnitField through the
 * constructor, validate adds two checks after the base validation, and Factory builds the
 * configured instances.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.v7.data.Validator;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;

public class TariffBrasTimeUnitField extends MultiUnitField {

    /**
     * The four values are set only in the constructor and are only read back through the Unit
     * accessors.
     */
    public static class TimeUnit implements MultiUnitField.Unit {
        private String unit;
        private Long multiplication;
        private Long min;
        private Long max;

        public TimeUnit(String unit, Long multiplication, Long min, Long max) {
            this.unit = unit;
            this.multiplication = multiplication;

            this.min = min;
            this.max = max;
        }

        @Override
        public String unit() {
            return unit;
        }

        @Override
        public Long multiplication() {
            return multiplication;
        }

        @Override
        public Long min() {
            return min;
        }

        @Override
        public Long max() {
            return max;
        }
    }



    public TariffBrasTimeUnitField(String caption, TimeUnit... units) {
        super(caption, units);


    }

    @Override
    protected Component initContent() {
        // Each child takes half of a full-width CSS layout, so they sit side by side. setStyleName
        // must come first because it replaces any existing style names, and the two addStyleName
        // calls then append to it.
        CssLayout panel = new CssLayout();

        panel.addComponent(numberField);
        panel.addComponent(unitBox);
        panel.setWidth(100, Sizeable.Unit.PERCENTAGE);
        unitBox.setWidth(50,Sizeable.Unit.PERCENTAGE);
        numberField.setWidth(50,Sizeable.Unit.PERCENTAGE);
        panel.setStyleName("none-errorindicator");
        panel.addStyleName("time-unit-field");
        panel.addStyleName("v-component-group");
        return panel;
    }

    @Override
    public void validate() throws Validator.InvalidValueException {
        super.validate();

        // A required field fails on a null or empty number, and the message is both shown on the
        // number field and thrown as an empty-value exception.
        if (isRequired() && (numberField.getValue() == null || numberField.isEmpty())) {
            numberField.setComponentError(new SystemError(Msg.getMessage("msg.error.value_is_empty")));
            throw new Validator.EmptyValueException(Msg.getMessage("msg.error.value_is_empty"));
        }

        // A number typed without a chosen unit is rejected. A blank number with no unit passes
        // when the field is not required.
        if (unitBox.getValue() == null && !StringUtils.isBlank((CharSequence) numberField.getValue())) {
            numberField.setComponentError(new SystemError(Msg.getMessage("TariffBrasTimeUnitField.unitTypeMustBeSpecified")));
            throw new Validator.InvalidValueException(Msg.getMessage("TariffBrasTimeUnitField.unitTypeMustBeSpecified"));
        }
    }

    /**
     * Copies the current units into a new array whose runtime type is TimeUnit[].
     */
    public MultiUnitField.Unit[] getUnits() {
        return units.stream().toArray(TimeUnit[]::new);
    }

    public static class Factory {
        public static TariffBrasTimeUnitField sessionTimeout() {
            // Each maximum is 90 days: 7776000 s, 129600 × 60 s, 2160 × 3600 s and 90 × 86400 s
            // all equal 7776000 seconds. The seconds unit starts at 60, not 1.
            TariffBrasTimeUnitField sessionTimeoutField = new TariffBrasTimeUnitField(
                    Msg.getMessage("bras.tariff.attr.sessionTimeout"),
                    new TimeUnit("sec", 1L, 60L, 7776000L), // 90 days
                    new TimeUnit("min", 60L, 1L, 129600L),
                    new TimeUnit("hour", 3600L, 1L, 2160L),
                    new TimeUnit("day", 86400L, 1L, 90L)
            );
            return sessionTimeoutField;
        }

        public static TariffBrasTimeUnitField idleTimeout() {
            // Every unit caps at one day: 86400 s, 1440 × 60 s and 24 × 3600 s. This field is
            // required, so validate rejects an empty value.
            TariffBrasTimeUnitField idleTimeoutField = new TariffBrasTimeUnitField(
                    Msg.getMessage("bras.tariff.attr.idleTimeout"),
                    new TimeUnit("sec", 1L, 1L, 86400L),
                    new TimeUnit("min", 60L, 1L, 1440L),
                    new TimeUnit("hour", 3600L, 1L, 24L)
            );
            idleTimeoutField.setRequired(true);
            return idleTimeoutField;
        }


    }
}
