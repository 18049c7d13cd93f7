/*
 * Converts Integer values to and from field text with one integer-only, ungrouped format, treating
 * the text "null" as no value.
 */
package org.cyberix.wifi.customer.samples.conversion;

import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.converter.StringToIntegerConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class IntConverter extends StringToIntegerConverter {
    private final DecimalFormat format = new DecimalFormat();

    {
        format.setMaximumFractionDigits(0);
        format.setDecimalSeparatorAlwaysShown(false);
        format.setParseIntegerOnly(true);
        // No grouping, so 1234567 shows as "1234567", not "1,234,567".
        format.setGroupingUsed(false);
    }

    /**
     * The locale is ignored; every call returns the same configured instance.
     */
    protected NumberFormat getFormat(Locale locale) {
        return format;
    }

    @Override
    public String convertToPresentation(
            Integer value, Class<? extends String> targetType, Locale locale)
            throws Converter.ConversionException {

        String res = super.convertToPresentation(value, targetType, locale);
        // A null or "null" result becomes an empty string.
        return res != null && !"null".equals(res) ? res : "";
    }

    @Override
    public Integer convertToModel(
            String value, Class<? extends Integer> targetType, Locale locale)
            throws Converter.ConversionException {

        // Other input, including null, goes to the inherited parse.
        if (value != null && "null".equals(value)) {
            return null;
        }
        return super.convertToModel(value, targetType, locale);
    }
}
