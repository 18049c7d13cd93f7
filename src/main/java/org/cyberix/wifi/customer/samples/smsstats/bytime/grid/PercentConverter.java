/*
 * Shows a Long as percentage text and reads it back, for the grid's ratio columns.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.grid;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Locale;

public class PercentConverter implements Converter<String, Long> {

    private static final String PERCENT_SUFFIX = " %";

    @Override
    public Long convertToModel(String value, Class<? extends Long> targetType, Locale locale) throws ConversionException {
        // Every " %" is removed before parsing, so "42 %" gives 42. Any other non-numeric text
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(value.replace(PERCENT_SUFFIX, ""));
    }

    @Override
    public String convertToPresentation(Long value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        return convert(value);
    }

    public static String convert(Long value) {
        // For example, 42 becomes "42 %", with a space before the sign.
        return value + PERCENT_SUFFIX;
    }

    @Override
    public Class<Long> getModelType() {
        return Long.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

}
