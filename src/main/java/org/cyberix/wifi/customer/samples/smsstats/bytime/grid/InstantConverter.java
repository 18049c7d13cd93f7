/*
 * Converts grid cell values between Instant and text of the form dd/MM/yy HH:mm:ss, both read and
 * written in the JVM's default time zone.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.grid;

import com.vaadin.v7.data.util.converter.Converter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

public class InstantConverter implements Converter<String, Instant> {

    /**
     * The zone is captured once, when the class loads, so later changes to the default time zone
     * do not affect it.
     */
    private static final ZoneId ZONE_ID = TimeZone.getDefault().toZoneId();
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yy HH:mm:ss").withZone(ZONE_ID);

    @Override
    public Instant convertToModel(String value, Class<? extends Instant> targetType, Locale locale) throws ConversionException {
        // The formatter's zone lets Instant.from resolve the parsed local date-time. Seconds are
        // the finest unit, so a round trip drops any fraction of a second.
        return Instant.from(DATE_TIME_FORMATTER.parse(value));
    }

    @Override
    public String convertToPresentation(Instant value, Class<? extends String> targetType, Locale locale) throws ConversionException {
        return convert(value);
    }

    public static String convert(Instant value) {
        return DATE_TIME_FORMATTER.format(value);
    }

    @Override
    public Class<Instant> getModelType() {
        return Instant.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

}
