/*
 * Long counterpart of the int field: a text field converted by LongConverter and validated against
 * an inclusive range that starts as 1 to Long.MAX_VALUE, with optional HTML number attributes.
 * Unlike the int version, reading the value turns conversion errors into null, which
 * MultiUnitField.getValue then treats as no value.
 */
package org.cyberix.wifi.customer.samples.crud;

import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.converter.Converter;

import java.io.Serializable;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.conversion.LongConverter;
import org.cyberix.wifi.customer.samples.eltextextfield.CyberixTextField;

/**
 * Числовое поле ввода на основе TextField. При задании пустого значения
 * значение в поле заменится на строку ""
 *
 */
public class LongNumberField extends CyberixTextField {

    private Long minValue = 1L;
    private Long maxValue = Long.MAX_VALUE;
    private boolean allowEmpty = true;

    private final AttributeExtension ae;

    public LongNumberField() {
        this(false);
    }

    public LongNumberField(boolean html5Num) {

        // html5Num makes the browser input a number box; without it ae stays null and the setters
        // change only the server-side range.
        if (html5Num) {
            ae = new AttributeExtension();
            ae.extend(this);
            ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.number.name());
        } else {
            ae = null;
        }

        setConversionError(Msg.getMessage("numberfield.error"));

        setConverter((Converter) new LongConverter());

        // Runs on the converted Long. A value below or above the range resets the text to that
        // bound before the error is thrown, so with a range of 1..100 an input of 0 leaves "1" in
        // the field.
        addValidator((Serializable & Validator) value -> {
            Long lv = (Long) value;
            if (value != null) {
                if (lv < minValue) {
                    setValue(Long.toString(minValue));
                    throw new Validator.InvalidValueException(SystemLangLabel.valueRangeError.getName(minValue, maxValue));
                }
                if (lv > maxValue) {
                    setValue(Long.toString(maxValue));
                    throw new Validator.InvalidValueException(SystemLangLabel.valueRangeError.getName(minValue, maxValue));
                }
            } else {
                // A null value fails only after setAllowEmpty(false).
                if (!isAllowEmpty()) {
                    throw new Validator.InvalidValueException(SystemLangLabel.cantBeNullError.getName());
                }
            }
        });

    }

    public LongNumberField(String caption) {
        this();
        setCaption(caption);
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    /**
     * Разрешить дать значение null
     *
     * @param allowEmpty
     */
    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setValueNonZero(Long value) {
        // 0 is written as an empty string, so a zero quota shows as blank.
        setValue(value == null || value == 0L ? "" : Long.toString(value));
    }

    public Long getLongValue() {
        // Any ConversionException becomes null, so unparsable text and empty text look the same to
        // callers.
        try {
            return (Long) getConverter().convertToModel(getValue(), Long.class, Locale.getDefault());
        } catch (Converter.ConversionException ce) {
            return null;
        }

    }

    public LongNumberField setMinValue(Long minValue) {
        this.minValue = minValue;

        if (ae != null) {
            // Keeps the browser's min attribute in line with the validator bound.
            ae.setAttribute(HtmlInputAttr.min.name(), Long.toString(minValue));
        }

        return this;
    }

    public LongNumberField setMaxValue(Long maxValue) {
        this.maxValue = maxValue;

        if (ae != null) {
            ae.setAttribute(HtmlInputAttr.max.name(), Long.toString(maxValue));
        }

        return this;
    }

}
