/*
 * A display-only grid converter that turns a decimal byte count held as a string into sized text,
 * by parsing it to a BigInteger and passing it to BytesInBigIntegerToStringConverter.
 * convertToByte gives the same formatting for long values from other code.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.v7.data.util.converter.Converter;

import java.math.BigInteger;
import java.util.Locale;

import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;

/**
 * Shows a byte count, held as its decimal string, with a unit (e.g. "1.5 KB"). Text that is not a
 * number is shown as it is.
 */
public class SSIDGroupStatsBytesColumnConverter implements Converter<String, String> {

    @Override
    public String convertToModel(String value, Class<? extends String> targetType, Locale locale)
            throws ConversionException {
        // One-way converter: the grid only displays this column.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale)
            throws ConversionException {
        try {
            // The value is trimmed before parsing, so " 1536 " formats like "1536"; a null value
            // is passed on as null.
            return BytesInBigIntegerToStringConverter.convert(value == null ? null : new BigInteger(value.trim()));
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "n/a" or "1.5", is shown unchanged instead of
            // failing the cell.
            return value;
        }
    }

    /**
     * The byte count with a unit; null counts as zero.
     */
    public static String convertToByte(Long bytes) {
        // Widening to BigInteger lets long values use the same formatting as the string column.
        return BytesInBigIntegerToStringConverter.convert(bytes == null ? null : BigInteger.valueOf(bytes));
    }

    @Override
    public Class<String> getModelType() {
        return String.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
