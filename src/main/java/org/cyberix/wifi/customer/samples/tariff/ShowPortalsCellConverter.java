/*
 * Turns a list into grid cell text: the message for the given key, formatted with the list's size.
 * The conversion only works toward display, from list to text.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.List;
import java.util.Locale;

import org.cyberix.ui.lang.Msg;

public class ShowPortalsCellConverter implements Converter<String, List> {

    private String key;

    public ShowPortalsCellConverter(String key) {
        this.key = key;
    }

    @Override
    public List convertToModel(String s, Class<? extends List> aClass, Locale locale) throws ConversionException {
        return null;
    }

    @Override
    public String convertToPresentation(List list, Class<? extends String> aClass, Locale locale) throws ConversionException {
        // A null list is shown as a count of 0, so empty and missing lists give the same text.
        return Msg.getMessage(key, list != null ? list.size() : 0);
    }

    @Override
    public Class<List> getModelType() {
        return List.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
