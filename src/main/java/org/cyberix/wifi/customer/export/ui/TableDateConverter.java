/*
 * Display-only converter. convertToPresentation hands the formatting to
 * TimeTools.defaultDateFormat, and the two type getters tell Vaadin which types it links.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Date;
import java.util.Locale;

import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * One-way converter for the time columns: a date shows as "dd.MM.yyyy HH:mm:ss", null as an empty
 * string; convertToModel always returns null.
 */
class TableDateConverter implements Converter<String, Date> {

  @Override
  public Date convertToModel(String value, Class<? extends Date> targetType, Locale locale) throws ConversionException {
    // Edits are not expected here; any text turns into null rather than raising a
    // ConversionException.
    return null;
  }

  @Override
  public String convertToPresentation(Date value, Class<? extends String> targetType, Locale locale) throws ConversionException {
    return TimeTools.defaultDateFormat(value);
  }

  public Class<Date> getModelType() {
    return Date.class;
  }

  public Class<String> getPresentationType() {
    return String.class;
  }
}
