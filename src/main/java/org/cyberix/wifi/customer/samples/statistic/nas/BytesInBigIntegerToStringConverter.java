/*
 * Formats byte counts as readable text with 1024-based units and unit labels looked up through
 * Msg, serving as a Vaadin 7 converter from a BigInteger model to a String presentation. Only the
 * model-to-presentation direction works, because convertToModel throws
 * UnsupportedOperationException. The static convert overloads can also be called directly. The
 * Object overload turns null and blank strings into zero before delegating, and the BigInteger
 * overload picks the largest unit the value reaches and prints it with at most one decimal.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import com.vaadin.v7.data.util.converter.Converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;

/**
 * Конвертер байтов {@link java.math.BigInteger} к преобразованию в строку,
 * содержащую байты, килобайты и т.д.
 */
public class BytesInBigIntegerToStringConverter implements Converter<String, BigInteger> {
    /**
     * Each constant is the previous one times 1024, so ONE_MB is 1,048,576 and ONE_YB is 2^80.
     */
    public static final BigInteger ONE_KB = BigInteger.valueOf(1024);
    public static final BigInteger ONE_MB = ONE_KB.multiply(ONE_KB);
    public static final BigInteger ONE_GB = ONE_KB.multiply(ONE_MB);
    public static final BigInteger ONE_TB = ONE_KB.multiply(ONE_GB);
    public static final BigInteger ONE_PB = ONE_KB.multiply(ONE_TB);
    public static final BigInteger ONE_EB = ONE_KB.multiply(ONE_PB);
    public static final BigInteger ONE_ZB = ONE_KB.multiply(ONE_EB);
    public static final BigInteger ONE_YB = ONE_KB.multiply(ONE_ZB);

    @Override
    public BigInteger convertToModel(String s, Class<? extends BigInteger> aClass, Locale locale) throws ConversionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String convertToPresentation(BigInteger bigInteger, Class<? extends String> aClass, Locale locale) throws
                                                                                                             ConversionException {
        return convert(bigInteger);
    }

    /**
     * Null or a blank String becomes "0" with the byte label, and a BigInteger is delegated. Any
     * other object, including a non-blank String, is returned through toString() with no unit
     * added.
     */
    public static String convert(Object bigInteger) {
        if (bigInteger == null) {
            return convert(BigInteger.ZERO);
        } else if (bigInteger instanceof String stringObj && StringUtils.isBlank(stringObj)) {
            return convert(BigInteger.ZERO);
        } else if (bigInteger instanceof BigInteger integerObj) {
            return convert(integerObj);
        } else {
            return bigInteger.toString();
        }
    }

    public static String convert(BigInteger bigInteger) {
        String postfix;
        BigDecimal value;
        if (bigInteger == null) {
            postfix = Msg.getMessage("byte.short.label");
            value = new BigDecimal(0);
        } else if (bigInteger.divide(ONE_YB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("yottabyte.short.label");
            // BigDecimal.divide without a MathContext throws on a non-terminating quotient. Every
            // divisor here is a power of two, so the quotient always terminates; for 1536 / 1024
            // it is exactly 1.5.
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_YB));
        } else if (bigInteger.divide(ONE_ZB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("zettabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_ZB));
        } else if (bigInteger.divide(ONE_EB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("exabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_EB));
        } else if (bigInteger.divide(ONE_PB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("petabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_PB));
        } else if (bigInteger.divide(ONE_TB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("terabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_TB));
        } else if (bigInteger.divide(ONE_GB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("gigabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_GB));
        } else if (bigInteger.divide(ONE_MB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("megabyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_MB));
        } else if (bigInteger.divide(ONE_KB).compareTo(BigInteger.ZERO) > 0) {
            postfix = Msg.getMessage("kilobyte.short.label");
            value = new BigDecimal(bigInteger).divide(new BigDecimal(ONE_KB));
        } else {
            postfix = Msg.getMessage("byte.short.label");
            value = new BigDecimal(bigInteger);
        }
        // A whole value is printed with %d, for example "2" followed by the label. Any other value
        // gets one decimal in the default locale's format, so 1.5 KB prints as "1.5" or "1,5"
        // depending on the locale. A value such as 1.96 rounds to "2.0" rather than "2".
        if (isWholeNumber(value)) {
            return "%d %s".formatted(value.intValue(), postfix);
        } else {
            return "%.1f %s".formatted(value.doubleValue(), postfix);
        }
    }

    /**
     * Проверяет, целое ли это число
     *
     * @param bd число для проверки
     * @return целое ли число или нет
     */
    public static boolean isWholeNumber(BigDecimal bd) {
        // Both sides go through double, so 2.0 gives true and 1.5 gives false. Any precision the
        // BigDecimal holds beyond double is ignored.
        return Math.round(bd.doubleValue()) == bd.doubleValue();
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
