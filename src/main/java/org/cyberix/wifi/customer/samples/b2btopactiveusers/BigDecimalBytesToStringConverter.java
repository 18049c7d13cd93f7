package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.v7.data.util.converter.Converter;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.EnumMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;

/**
 * Конвертер объемов передачи данных между {@link BigDecimal} и
 * локализованными версиями для отображения.
 * 
 */
public class BigDecimalBytesToStringConverter implements Converter<String, BigDecimal> {

  /**
   * Captions are resolved once, at construction, in the current message locale. Units without an
   * entry fall back to the enum name.
   */
  private EnumMap<ChronoUnit, String> chronoUnitLocaleIDs = new EnumMap<>(ChronoUnit.class);
  private ChronoUnit timeUnit;

  
  /**
   * Создать конвектер объемов передачи байт.
   */
  public BigDecimalBytesToStringConverter() {
    chronoUnitLocaleIDs.put(ChronoUnit.SECONDS, Msg.getMessage("ChronoUnit.SECONDS"));
    chronoUnitLocaleIDs.put(ChronoUnit.MINUTES, Msg.getMessage("ChronoUnit.MINUTES"));
    chronoUnitLocaleIDs.put(ChronoUnit.HOURS, Msg.getMessage("ChronoUnit.HOURS"));
    chronoUnitLocaleIDs.put(ChronoUnit.DAYS, Msg.getMessage("ChronoUnit.DAYS"));
    chronoUnitLocaleIDs.put(ChronoUnit.WEEKS, Msg.getMessage("ChronoUnit.WEEKS"));
    chronoUnitLocaleIDs.put(ChronoUnit.MONTHS, Msg.getMessage("ChronoUnit.MONTHS"));
    chronoUnitLocaleIDs.put(ChronoUnit.YEARS, Msg.getMessage("ChronoUnit.YEARS"));
  }
  
  /**
   * The unit given here is used by the one-argument convert methods and by convertToPresentation.
   */
  public BigDecimalBytesToStringConverter(ChronoUnit timeUnit) {
    this();
    this.timeUnit = timeUnit;
  }

  /**
   * Преобразовать значение байт, отображаемое в представлении, в количество байт в единицу 
   * времени.
   * @param value Объем переданных байт.
   * @param timeUnit Единица времени, за которую переданы байты.
   * @return Локализованную версию количества байт в единицу времени для {@code value}.
   */
  public String convert(BigDecimal value, ChronoUnit timeUnit) {
    // A null value displays as null. Contrast the Object overload, where null displays as zero.
    if (value == null) {
      return null;
    }
    // timeUnit must be non-null: the fallback argument is evaluated first, and null.toString()
    // throws. The no-argument constructor leaves timeUnit null.
    String timeUnitLocaleValue = chronoUnitLocaleIDs.getOrDefault(timeUnit, timeUnit.toString());
    
    // The value is taken as bytes per second and scaled to the unit. For example, 1.5 per second
    // with HOURS gives 1.5 × 3600 = 5400. toBigInteger drops any fraction.
    BigDecimal temp = value.multiply(BigDecimal.valueOf(timeUnit.getDuration().getSeconds()));
    String octetsUnitPresentation = BytesInBigIntegerToStringConverter.convert(temp.toBigInteger());
    return "%s/%s".formatted(octetsUnitPresentation, timeUnitLocaleValue);
  }

  /**
   * Преобразовать объект, по которому нет строгого ограничения на тип данных, в количество байт
   * в единицу времени.
   * @param bigDecimal Значение в виде объекта, по которому нет строгого ограничения на тип данных.
   * @param timeUnit Единица времени, за которую переданы байты.
   * @return Значение байт в единицу времени в виде локализованной строки.
   */
  public String convert(Object bigDecimal, ChronoUnit timeUnit) {
    // Null and blank strings display as a zero rate, not as empty text.
    if (bigDecimal == null) {
      return convert(BigDecimal.ZERO, timeUnit);
    }

    if (bigDecimal instanceof String && StringUtils.isBlank((String) bigDecimal)) {
      return convert(BigDecimal.ZERO, timeUnit);
    }

    if (bigDecimal instanceof BigDecimal) {
      return convert((BigDecimal) bigDecimal, timeUnit);
    }
    // Values that are neither BigDecimal nor blank text are shown as their toString, without a
    // unit.
    return bigDecimal.toString();
  }

  public String convert(Object bigDecimal) {
    return convert(bigDecimal, this.timeUnit);
  }

  public String convert(BigDecimal value) {
    return convert(value, timeUnit);
  }

  @Override
  public BigDecimal convertToModel(String value,
      Class<? extends BigDecimal> targetType, Locale locale)
          throws com.vaadin.v7.data.util.converter.Converter.ConversionException {
    // This converter works for display only; parsing back into BigDecimal is never done.
    throw new UnsupportedOperationException("Not supported yet");
  }

  @Override
  public String convertToPresentation(BigDecimal value,
      Class<? extends String> targetType, Locale locale)
          throws com.vaadin.v7.data.util.converter.Converter.ConversionException {
    return convert(value, timeUnit);
  }

  @Override
  public Class<BigDecimal> getModelType() {
    return BigDecimal.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }
  
  

}
