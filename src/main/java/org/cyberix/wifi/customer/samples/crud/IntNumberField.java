/*
 * Text field that edits an int through IntConverter and checks it against an inclusive range,
 * which is 1 to Integer.MAX_VALUE unless changed, with an optional ban on empty input. When built
 * with the extension flag, the browser input becomes a number type and the setters copy the range
 * into its min and max attributes, so client and server limits match.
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
import org.cyberix.wifi.customer.samples.conversion.IntConverter;
import org.cyberix.wifi.customer.samples.eltextextfield.CyberixTextField;

public class IntNumberField extends CyberixTextField {

    private Integer minValue = 1;
    private Integer maxValue = Integer.MAX_VALUE;
    /**
     * Read only by the validator; while true, a null model value passes.
     */
    private boolean allowEmpty = true;

    private final AttributeExtension ae;

    public IntNumberField() {
        this(false);
    }

    public IntNumberField(boolean ext) {

        if (ext) {
            ae = new AttributeExtension();
            ae.extend(this);
            ae.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.number.name());
        } else {
            ae = null;
        }

        setConversionError(Msg.getMessage("numberfield.error"));

        setConverter((Converter) new IntConverter());

        addValidator((Serializable & Validator) value -> {
            Integer lv = (Integer) value;
            if (value != null) {
                // Out-of-range input is clamped: the text is replaced by the nearer bound and the
                // error is still thrown. For example, with a range of 1..10, entering 15 leaves
                // "10" in the field and reports the range.
                if (lv < minValue) {
                    setValue(Integer.toString(minValue));
                    throw new Validator.InvalidValueException(SystemLangLabel.valueRangeError.getName(minValue, maxValue));
                }
                if (lv > maxValue) {
                    setValue(Integer.toString(maxValue));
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

    public IntNumberField(String caption) {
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

    public void setValueNonZero(Integer value) {
        // Zero and null both leave the field blank instead of showing 0.
        setValue(value == null || value == 0L ? "" : Integer.toString(value));
    }

    public Integer getIntegerValue() {
        // Parses the current text with the default locale; conversion errors are not caught here
        // and reach the caller.
        return (Integer) getConverter().convertToModel(getValue(), Integer.class, Locale.getDefault());
    }

    public IntNumberField setMinValue(Integer minValue) {
        this.minValue = minValue;

        // Without the extension, only the server-side validator uses the new bound.
        if (ae != null) {
            ae.setAttribute(HtmlInputAttr.min.name(), Integer.toString(minValue));
        }
        return this;
    }

    public IntNumberField setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;

        if (ae != null) {
            ae.setAttribute(HtmlInputAttr.max.name(), Integer.toString(maxValue));
        }

        return this;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

}
