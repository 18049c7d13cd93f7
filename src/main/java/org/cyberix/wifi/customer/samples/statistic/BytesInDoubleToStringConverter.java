/*
 * Vaadin converter that shows a Double byte count as text scaled by powers of 1024 with a unit
 * label; presentation conversion delegates to the static convert method.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.v7.data.util.converter.Converter;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Converter from Double to formated String with units(like "B", "kB" etc).
 */
public class BytesInDoubleToStringConverter implements Converter<String, Double> {

    @Override
    public Double convertToModel(String value, Class<? extends Double> targetType, Locale locale) throws ConversionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String convertToPresentation(Double value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        return convert(value);
    }

    /**
     * Null gives "0 B", while zero or negative gives "0" with no unit, and the fraction is dropped
     * before scaling. Example: 1536 gives floor(log1024 1536) = 1, then 1.5, formatted as "1.5
     * kB".
     */
    public static String convert(Double doubleValue) {
        if (doubleValue != null) {
            Long value = doubleValue.longValue();
            if (value <= 0) {
                return "0";
            }
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB", "PB", "EB", "YB"};
            int digitGroups = (int) (Math.log10(value) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(value / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        } else {
            return "0 B";
        }
    }

    @Override
    public Class<Double> getModelType() {
        return Double.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
