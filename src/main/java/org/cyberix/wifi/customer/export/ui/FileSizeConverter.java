/*
 * Formats byte counts as text for the grid's size column, using 1024-based units and up to two
 * decimal places.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.v7.data.util.converter.Converter;

import java.text.DecimalFormat;
import java.util.Locale;

class FileSizeConverter implements Converter<String, Long> {
  private static final long KB = 1024;
  private static final long MB = KB * 1024;
  private static final long GB = MB * 1024;

  /**
   * DecimalFormat is not thread-safe, so convert is synchronized to share this one instance.
   */
  private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

  @Override
  public Long convertToModel(String value, Class<? extends Long> targetType, Locale locale) throws ConversionException {
    return null;
  }

  @Override
  public String convertToPresentation(Long value, Class<? extends String> targetType, Locale locale) throws ConversionException {
    return convert(value);
  }

  public static synchronized String convert(Long value) {
    // Thresholds are strict: exactly 1024 shows as 1024 B, 1536 shows as 1.5 KB, and zero or
    // negative values give an empty string.
    if (value > GB) {
      return DECIMAL_FORMAT.format(value / (double) GB) + " GB";
    } else if (value > MB) {
      return  DECIMAL_FORMAT.format(value / (double) MB) + " MB";
    } else if (value > KB) {
      return DECIMAL_FORMAT.format(value / (double) KB) + " KB";
    } else if (value > 0) {
      return value + " B";
    } else {
      return "";
    }
  }

  public Class<Long> getModelType() {
    return Long.class;
  }

  public Class<String> getPresentationType() {
    return String.class;
  }
}
