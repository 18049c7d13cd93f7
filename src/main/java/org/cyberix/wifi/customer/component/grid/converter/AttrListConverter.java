/*
 * One-way Vaadin converter that shows a collection as a short count text in a grid cell;
 * converting back to a collection always throws.
 */
package org.cyberix.wifi.customer.component.grid.converter;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Collection;
import java.util.Locale;

public class AttrListConverter implements Converter<String, Collection> {

    @Override
    public Collection convertToModel(String s, Class<? extends Collection> aClass, Locale locale) throws ConversionException {
        throw new UnsupportedOperationException("Can only convert from collection to string!");
    }

    @Override
    public String convertToPresentation(Collection collection, Class<? extends String> aClass, Locale locale) throws ConversionException {
        // Null shows an empty cell, while a collection of three elements becomes Attr size: 3.
        if (collection == null)
            return "";
        return "Attr size: " + collection.size();
    }

    @Override
    public Class<Collection> getModelType() {
        return Collection.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
