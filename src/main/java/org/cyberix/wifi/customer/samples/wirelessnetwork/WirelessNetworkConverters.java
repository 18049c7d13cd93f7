/*
 * Display converters for the wireless network grid. Each constant wraps a DisplayConverter that
 * pairs the column's model class with a function that produces the text. Converting back to the
 * model is not supported, so these columns must stay read-only. Because the null check sits in
 * DisplayConverter, the functions only ever receive non-null values.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.server.SerializableFunction;
import com.vaadin.v7.data.util.converter.Converter;

import java.util.Locale;

import javax.xml.datatype.XMLGregorianCalendar;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidStatus;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;

/**
 * Display converters of the wireless network grid columns (NbiSsidExtends properties); a null
 * value shows as an empty cell.
 */
public enum WirelessNetworkConverters {
    /** Security type number ("0", "1", "2") to its localized name. */
    SECURITY_TYPE(new DisplayConverter<>(String.class, value -> SsidSecurityType.byValue(value).toString())),
    /**
     * Both SSID type and SSID status take their text from their own toString.
     */
    SSID_TYPE(new DisplayConverter<>(SsidType.class, SsidType::toString)),
    SSID_STATUS(new DisplayConverter<>(SsidStatus.class, SsidStatus::toString)),
    /** VAP status ("up", "down") to its localized text. */
    VAP_STATUS(new DisplayConverter<>(String.class, value -> Msg.getMessage("wireless.network.column.vap.render." + value))),
    /**
     * The calendar is turned into a Date through GregorianCalendar so it uses the shared table
     * date-time format.
     */
    UPDATE_TIME(new DisplayConverter<>(XMLGregorianCalendar.class,
            value -> Convert.getTableDateTime(value.toGregorianCalendar().getTime())));

    /**
     * The presentation type is always String; the model type differs per constant, hence the
     * wildcard.
     */
    private final Converter<String, ?> converter;

    WirelessNetworkConverters(Converter<String, ?> converter) {
        this.converter = converter;
    }

    public Converter<?, ?> getConverter() {
        return converter;
    }

    /** One-way converter from a model value to its text. */
    private static class DisplayConverter<T> implements Converter<String, T> {
        private final Class<T> modelType;
        private final SerializableFunction<T, String> toText;

        DisplayConverter(Class<T> modelType, SerializableFunction<T, String> toText) {
            this.modelType = modelType;
            this.toText = toText;
        }

        @Override
        public T convertToModel(String value, Class<? extends T> targetType, Locale locale) throws ConversionException {
            // The grid only displays these columns.
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String convertToPresentation(T value, Class<? extends String> targetType, Locale locale)
                throws ConversionException {
            // A null value gives "" before the function runs, so a missing update time shows an
            // empty cell instead of throwing.
            return value == null ? "" : toText.apply(value);
        }

        @Override
        public Class<T> getModelType() {
            // Vaadin checks this against the column's property type when the converter is set, so
            // it must match the property's class.
            return modelType;
        }

        @Override
        public Class<String> getPresentationType() {
            return String.class;
        }
    }
}
