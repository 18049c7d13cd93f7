/*
 * Renders a work time held as a Long count of seconds inside a StyledValue as "HH:MM:SS", adding a
 * day count with its localized abbreviation when the time reaches at least one day. Conversion
 * works only from model to presentation, and convertToModel throws.
 */
package org.cyberix.wifi.customer.samples.apinfo2;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;

public class ApWorktimeConverter implements Converter<String, StyledValue> {

    private static final long SECONDS_IN_DAY = 24 * 3600;
    private static final long SECONDS_IN_HOUR = 3600;
    private static final long SECONDS_IN_MINUTE = 60;

    /**
     * Looked up once, when the class loads, and shared by every conversion.
     */
    private static String abr = Msg.getMessage("generic.date.days.abreviation");

    @Override
    public StyledValue convertToModel(String value, Class<? extends StyledValue> targetType, Locale locale)
            throws com.vaadin.v7.data.util.converter.Converter.ConversionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String convertToPresentation(StyledValue biValue, Class<? extends String> targetType, Locale locale)
            throws com.vaadin.v7.data.util.converter.Converter.ConversionException {
        return convert(biValue);
    }

    /**
     * A null value gives null, which leaves the cell empty. Otherwise the count is split into
     * days, hours, minutes and seconds in turn. For example, 90061 gives "1 <abbreviation>,
     * 01:01:01", and 3599 gives "00:59:59".
     */
    public static String convert(StyledValue srcValue) {
        final String result;
        if (srcValue.getValue() == null) {
            result = null;
        } else {
            final long biValue = (Long) srcValue.getValue();
            final long daysCount = biValue / SECONDS_IN_DAY;
            final long hoursCount = (biValue - SECONDS_IN_DAY * daysCount) / SECONDS_IN_HOUR;
            final long minCount = (biValue - SECONDS_IN_DAY * daysCount - SECONDS_IN_HOUR * hoursCount) / SECONDS_IN_MINUTE;
            final long secsCount = biValue - SECONDS_IN_DAY * daysCount - SECONDS_IN_HOUR * hoursCount - SECONDS_IN_MINUTE * minCount;
            if (daysCount > 0) {
                result = String.format("%d %s, %02d:%02d:%02d", daysCount, abr, hoursCount, minCount, secsCount);
            } else {
                result = String.format("%02d:%02d:%02d", hoursCount, minCount, secsCount);
            }
        }
        return result;
    }

    @Override
    public Class<StyledValue> getModelType() {
        return StyledValue.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

}
