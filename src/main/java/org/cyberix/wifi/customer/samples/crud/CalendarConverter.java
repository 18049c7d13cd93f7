package org.cyberix.wifi.customer.samples.crud;

import com.vaadin.v7.data.util.converter.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Конвертирование Calendar в строку и обратно
 *
 */
public class CalendarConverter implements Converter<String, Calendar> {

    /**
     * SimpleDateFormat keeps parse state, so one converter instance must not be used from several
     * threads at once.
     */
    private SimpleDateFormat ruFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private SimpleDateFormat enFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Для клиентской часта, конвертирование строки к компоненту
     *
     * @param value
     * @param targetType
     * @param locale
     * @return
     * @throws Converter.ConversionException
     */
    @Override
    public Calendar convertToModel(String value, Class<? extends Calendar> targetType, Locale locale) throws Converter.ConversionException {
        // A "ru" parse failure has no return, so it falls out of the switch and the value is tried
        // again with the yyyy-MM-dd format.
        switch (locale.getLanguage()) {
            case "ru":
                try {
                    Date date = ruFormat.parse(value);
                    Calendar result = Calendar.getInstance();
                    result.setTime(date);
                    return result;
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
        }

        try {
            Date date = enFormat.parse(value);
            Calendar result = Calendar.getInstance();
            result.setTime(date);
            return result;
        } catch (ParseException ex) {
            ex.printStackTrace();
            if (!value.trim().isEmpty()) {
                throw new Converter.ConversionException("Cannot convert '" + value + "' to a date", ex);
            }
        }
        // Blank text gives null; other text that fits neither format gives a ConversionException.
        return null;
    }

    /**
     * Для клиентской части, конвертирование компонента к строке
     *
     * @param value
     * @param targetType
     * @param locale
     * @return
     * @throws Converter.ConversionException
     */
    @Override
    public String convertToPresentation(Calendar value, Class<? extends String> targetType, Locale locale) throws Converter.ConversionException {
        // A null value gives null; locale must be non-null, since getLanguage() is called on it
        // directly.
        if (value == null) {
            return null;
        }
        switch (locale.getLanguage()) {
            case "ru":
                return ruFormat.format(value.getTime());
            default:
                return enFormat.format(value.getTime());
        }
    }

    @Override
    public Class<Calendar> getModelType() {
        return Calendar.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }

}
