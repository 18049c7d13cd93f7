/*
 * Turns a bean into an ordered map of property name to display string by calling its public
 * getters through reflection. Each getter result is converted by a per-field converter if one is
 * registered for that property, and otherwise by the converter registered for the getter's
 * declared return type. Configuration is fluent through ignoreFields, setFieldOrder,
 * hideUnorderedFields and the addConverter overloads, and should be done before convertBean. The
 * field order and header map are shared state that convertBean reads and may fill. Headers and
 * results sort by position in the field order, so every bean's values line up with the columns.
 */
package org.cyberix.wifi.customer.export.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.tools.InstantFormatter;

/**
 * Класс конвертации бинов в Map
 */
public class ConvertingMap<BEAN> {

    protected static final Logger LOG = Log.EXPORT;
    public static final InstantFormatter INSTANT_FORMATTER = new InstantFormatter();

    /**
     * Игнорируемые поля
     */
    private final Set<String> ignoredFields;

    /**
     * Порядок расположения полей
     */
    private final List<String> fieldOrder;

    /**
     * Контейнер заголовков таблицы
     */
    private final Map<String, String> headers;

    /**
     * Контейнер конвертеров по умолчанию
     */
    private final Map<Class<?>, ExportWorker.Converter> defaultConverters;

    /**
     * Конвертор по умолчанию
     */
    private final ExportWorker.Converter defaultConverter;

    /**
     * Контейнер нестандартных конвертеров, переопределяющих конвертер по умолчанию
     */
    private final Map<String, ExportWorker.Converter> overridedFields;

    /**
     * Признак необходимости отфильтровать не указанные в порядке параметры
     */
    private boolean hideUnorderedFields;

    /**
     * Конструктор
     */
    public ConvertingMap() {
        ignoredFields = new LinkedHashSet<>();
        fieldOrder = new LinkedList<>();
        // Entries are ordered by their index in fieldOrder; keys absent from it all get index -1
        // and are ordered by name among themselves.
        headers = new TreeMap<>(Comparator.<String>comparingInt(fieldOrder::indexOf)
                .thenComparing(Comparator.naturalOrder()));
        hideUnorderedFields = false;
        defaultConverters = new LinkedHashMap<>();
        overridedFields = new LinkedHashMap<>();
        // This can run before the converters below are registered, because the returned lambda
        // looks up defaultConverters only when it is called.
        this.defaultConverter = createConverter();
        addConverter(Date.class, Convert::getTableDateTime);
        // Newlines become spaces so each value stays on one line; null becomes an empty string.
        addConverter(String.class, v -> v.replace("\n", " "), "");
        // Null and false both export as an empty string, and true exports as True.
        addConverter(Boolean.class, v -> v?"True":"", "");
        // Wrapper numbers export null as 0. The primitive converters below have no null
        // representation, because a primitive getter never returns null.
        addConverter(Long.class, v -> Long.toString(v), "0");
        addConverter(Integer.class, v -> Integer.toString(v), "0");
        addConverter(BigInteger.class, BytesInBigIntegerToStringConverter::convert);
        addConverter(XMLGregorianCalendar.class,
                 v -> Convert.getTableDateTime(v.toGregorianCalendar().getTime()), "");
        addConverter(GregorianCalendar.class,
                 v -> Convert.getTableDateTime(v.getTime()), "");
        // Primitive types need their own entries because checkedConvert looks up by the getter's
        // declared return type, which is boolean.class rather than Boolean.class.
        addConverter(boolean.class, v -> v?"True":"");
        addConverter(int.class, v -> Integer.toString(v));
        addConverter(long.class, v -> Long.toString(v));
        addConverter(Instant.class, INSTANT_FORMATTER::format, "");

    }

    /**
     * Извлечение имени свойства из геттера класса
     * @param m Метод
     * @return Имя свойства
     */
    private static String propNameFromGetter(final Method m) {
        final String name = m.getName();
        return getPropNameFromGetterName(name);
    }

    /**
     * Strips the get or is prefix and lowercases the first letter unless the second letter is
     * upper case. For example, getName gives "Name", then "name"; getURL gives "URL", which is
     * kept as is; isActive gives "active". A suffix of one character, as in getX, makes
     * substring(1, 2) throw.
     */
    private static String getPropNameFromGetterName(final String name) {
        final String woGetPart = name.substring(name.startsWith("get") ? "get".length() : "is".length());
        final String secondChar = woGetPart.substring(1, 2);
        final boolean isAbbreviationAtBegin = secondChar.equals(secondChar.toUpperCase());
       return isAbbreviationAtBegin ? woGetPart : woGetPart.substring(0, 1).toLowerCase() + woGetPart.substring(1);
    }

    /**
     * Определения является ли метод геттером
     * @param m Метод
     * @return true, если имя метода начинается с get или is
     */
    private static boolean isGetter(final Method m) {
        // Only the name prefix is checked, not the parameter count or the return type.
        return m.getName().startsWith("get") || m.getName().startsWith("is");
    }

    /**
     * Returns the live set, so changes a caller makes affect later parsing.
     */
    public Set<String> getIgnoredFields() {
        return ignoredFields;
    }

    /**
     * Returns the live sorted map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Adds to the existing headers instead of replacing them; each new key is placed according to
     * the current field order.
     */
    public ConvertingMap<BEAN> setHeaders(final Map<String, String> headersMap) {
        headers.putAll(headersMap);
        return this;
    }

    /**
     * A null value becomes an empty string. Otherwise the converter is chosen by the value's exact
     * runtime class, so a java.sql.Timestamp is not matched by the Date entry and an
     * IllegalArgumentException is thrown.
     */
    public ExportWorker.Converter createConverter() {
        return v -> {
            if (v != null) {
                if (v.getClass().isPrimitive()) {
                    return String.valueOf(v);
                }
                if (defaultConverters.containsKey(v.getClass())) {
                    return defaultConverters.get(v.getClass()).convert(v);
                } else
                    throw new IllegalArgumentException("Converter not implemented for class "+v.getClass().getName());
            } else
                return "";
        };
    }

    /**
     * Goes by the value's runtime class, unlike parseClass, which goes by the getter's declared
     * return type.
     */
    public String convert(final Object value) {
        return this.defaultConverter.convert(value);
    }

    /**
     * The lookup is by declared type, so a getter declared to return Object or List fails here
     * even when the value's own class has a converter.
     */
    private String checkedConvert(final Class<?> clazz, Object value) {
        final ExportWorker.Converter c = defaultConverters.get(clazz);
        if (c == null) {
            throw new IllegalArgumentException("Converter for type "+clazz.getSimpleName()+" not found");
        }
        return c.convert(value);
    }

    public <T> ConvertingMap<BEAN> addConverter(final Class<T> clazz, ExportWorker.Converter<T> converter) {
        defaultConverters.put(clazz, converter);
        return this;
    }

    /**
     * Wraps the converter so null never reaches it and the given text is returned instead. The raw
     * cast lets the wrapper pass an Object to the typed converter.
     */
    public <T> ConvertingMap<BEAN> addConverter(final Class<T> clazz,
                                                final ExportWorker.Converter<T> converter, final String nullRepresentation) {
        defaultConverters.put(clazz, v -> v != null ? ((ExportWorker.Converter) converter).convert(v) : nullRepresentation);
        return this;
    }

    /**
     * If no order has been set, the header keys are copied into fieldOrder on the first call. At
     * that point the header map sorts purely by name, because every index is -1, so the columns
     * come out alphabetical. Once filled, the order is not extended by headers added later.
     */
    public Map<String, String> convertBean(BEAN bean) {
        if (fieldOrder.isEmpty()) { // Добавляем хидеры чтобы нужный нам порядок соблюсти
            fieldOrder.addAll(headers.keySet());
        }
        // A new map is built for each bean, with the same ordering as headers.
        TreeMap<String, String> props = new TreeMap<>(Comparator.<String>comparingInt(fieldOrder::indexOf)
                .thenComparing(Comparator.naturalOrder()));
        // The bean must not be null, since its runtime class is read first.
        parseClass(bean.getClass(), bean, props);

        return props;
    }

    /**
     * Walks from the given class up to, but not including, Object, because getDeclaredMethods
     * returns only the methods declared in one class. When a superclass declares a getter that a
     * subclass overrides, the reflective call still dispatches to the override. The superclass
     * pass then puts the entry again, converted by the superclass's declared return type.
     */
    public void parseClass(final Class<?> clazz, final Object obj, final Map<String, String> props) {
        if (clazz == null || clazz.equals(Object.class)) return;
        LOG.debug("Parsing class = "+clazz.getName());
        Arrays.stream(clazz.getDeclaredMethods())
                .filter(ConvertingMap::isGetter)
                .filter(m -> Modifier.isPublic(m.getModifiers()))
                .filter(m -> !ignoredFields.contains(propNameFromGetter(m))
                                && (!hideUnorderedFields || fieldOrder.contains(propNameFromGetter(m))))
                .forEach(m -> {
                    try {
                        Object o = m.invoke(obj);
                        String propName = propNameFromGetter(m);
                        LOG.debug("Result of invocation %s (%s) = %s"
                                    .formatted(propNameFromGetter(m), m.getReturnType(), o));
                        String converted;
                        // A per-field converter receives the raw value, including null, with no
                        // null handling added.
                        if (overridedFields.containsKey(propName)) {
                            converted = overridedFields.get(propName).convert(o);
                        } else {
                            converted = checkedConvert(m.getReturnType(), o);
                        }
                        props.put(propName, converted);
                    } catch (IllegalAccessException|InvocationTargetException e) {
                        throw new IllegalArgumentException("Bad bean for reflection analysis. Class must be public", e);
                    }
                });
        parseClass(clazz.getSuperclass(), obj, props);
    }

    /**
     * Names are matched against derived property names, such as name for getName.
     */
    public ConvertingMap<BEAN> ignoreFields(final String... fields) {
        ignoredFields.addAll(Arrays.asList(fields));
        return this;
    }
    
    /**
     * Задание нестандартного конвертера.
     * @param field Имя поля, для которого используется преобразователь
     * @param converter Конвертер
     * @param <T> Тип конвертируемого значения
     * @return Возвращает тот же объект с назначенным новым конвертором
     */
    public <T> ConvertingMap<BEAN> addConverter(String field, ExportWorker.Converter<T> converter) {
        // Keyed by property name, so a later call for the same field replaces the earlier
        // converter.
        overridedFields.put(field, converter);
        return this;
    }

    /**
     * Устанавливает порядок следования полей в списке
     * @param fields Порядок следования полей
     * @return Возвращает тот же объект с указанным порядком полей.
     */
    public ConvertingMap<BEAN> setFieldOrder(String... fields) {
        // Appends to any existing order. If a name is repeated, it keeps its first position,
        // because indexOf finds the first occurrence.
        fieldOrder.addAll(Arrays.asList(fields));
        // The headers are copied out and put back because a TreeMap does not re-sort entries whose
        // comparator results have changed.
        final Map<String, String> currentHeaders = new LinkedHashMap<>(headers);
        headers.clear();
        headers.putAll(currentHeaders);
        return this;
    }

    /**
     * Применяет фильтрацию - не выгружать не указанные в порядке поля.
     * @return Возвращает тот же объект со включённым режимом фильтрации поей
     */
    public ConvertingMap<BEAN> hideUnorderedFields() {
        // This affects only later parsing; properties not in fieldOrder are then skipped entirely
        // rather than left blank.
        this.hideUnorderedFields = true;
        return this;
    }
}
