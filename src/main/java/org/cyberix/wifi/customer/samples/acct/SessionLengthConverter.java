/*
 * One-way Vaadin 7 converter that renders a session length, held as a BigInteger count of seconds,
 * as text; the reverse direction is unsupported. convert splits the value into days, hours,
 * minutes and seconds by successive division and subtraction, and shows the day part only when it
 * is positive.
 */
package org.cyberix.wifi.customer.samples.acct;

import com.vaadin.v7.data.util.converter.Converter;

import java.math.BigInteger;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;

public class SessionLengthConverter implements Converter<String, BigInteger> {
    
    private static final BigInteger SECONDS_IN_DAY = BigInteger.valueOf(86400L);

    private static final BigInteger SECONDS_IN_HOUR = BigInteger.valueOf(3600L);
    
    private static final BigInteger SECONDS_IN_MINUTE = BigInteger.valueOf(60L);
    
    /**
     * Localized day abbreviation read once when the class loads, so every call uses the text
     * returned then.
     */
    private static String abr = Msg.getMessage("generic.date.days.abreviation");

    @Override
    public BigInteger convertToModel(final String value, final Class<? extends BigInteger> targetType, final Locale locale) throws ConversionException {
        // Parsing text back is not implemented, so the converter serves display only.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String convertToPresentation(BigInteger biValue, final Class<? extends String> targetType, final Locale locale) throws ConversionException {
        return convert(biValue);
    }
    
    /**
     * Example: 90061 gives 1 day with 3661 seconds left, then 1 hour with 61 left, then 1 minute
     * and 1 second, printed as "1 <abbreviation>, 01:01:01"; 3725 gives 0 days and prints
     * "01:02:05". For non-negative input hours stay below 24 and minutes and seconds below 60.
     */
    public static String convert(BigInteger biValue) {
        BigInteger daysCount = biValue.divide(SECONDS_IN_DAY);
        BigInteger hoursCount = biValue.subtract(daysCount.multiply(SECONDS_IN_DAY)).divide(SECONDS_IN_HOUR);
        BigInteger minCount = biValue.subtract(daysCount.multiply(SECONDS_IN_DAY)).subtract(hoursCount.multiply(SECONDS_IN_HOUR)).divide(SECONDS_IN_MINUTE);
        BigInteger secsCount = biValue.subtract(daysCount.multiply(SECONDS_IN_DAY)).subtract(hoursCount.multiply(SECONDS_IN_HOUR)).subtract(minCount.multiply(SECONDS_IN_MINUTE));
        String result;
        if (daysCount.compareTo(BigInteger.valueOf(0)) > 0) {
            result = "%d %s, %02d:%02d:%02d".formatted(daysCount.longValue(), SessionLengthConverter.abr, hoursCount.longValue(), minCount.longValue(), secsCount.longValue());
        } else {
            result = "%02d:%02d:%02d".formatted(hoursCount.longValue(), minCount.longValue(), secsCount.longValue());
        }
        return result;
    }

    @Override
    public Class<BigInteger> getModelType() {
        return BigInteger.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

}
