/*
 * Catalogues EAP authentication methods for a statistics view. Each constant pairs a string key, a
 * raw title, accessor references into EapMethodTypesItem, a chart color and a column name.
 * Incoming counts are routed by key through apply into the matching field of an item, and read
 * back through getValue. ALL serves as a placeholder with no accessors, color or column. Captions
 * are looked up lazily, once per constant, and can be reset so they are loaded again.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.v7.ui.Label;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum EapMethodTypes {
    ALL("-1", "ALL", null, null, null, null),
    EAP_TYPE_NONE("0", "NONE", EapMethodTypesItem::setNone,
            EapMethodTypesItem::getNone, "#5DA5DA", "none"),
    EAP_TYPE_PEAP("25", "PEAP", EapMethodTypesItem::setPeap,
            EapMethodTypesItem::getPeap, "#FAA43A", "peap"),
    EAP_TYPE_TLS("13", "TLS", EapMethodTypesItem::setTls,
            EapMethodTypesItem::getTls, "#60BD68", "tls"),
    EAP_TYPE_TTLS("21", "TTLS", EapMethodTypesItem::setTtls,
            EapMethodTypesItem::getTtls, "#F15854", "ttls"),
    EAP_TYPE_PWD("52", "PWD", EapMethodTypesItem::setPwd,
            EapMethodTypesItem::getPwd, "#DECF3F", "pwd"),
    EAP_TYPE_SIM("18", "SIM", EapMethodTypesItem::setSim,
            EapMethodTypesItem::getSim, "#CCFFCC", "sim"),
    EAP_TYPE_AKA("23", "AKA", EapMethodTypesItem::setAka,
            EapMethodTypesItem::getAka, "#BA68C8", "aka"),
    EAP_TYPE_AKA_PRIME("50", "AKA_PRIME", EapMethodTypesItem::setAkaPrime,
            EapMethodTypesItem::getAkaPrime, "#095191", "akaPrime");


    /**
     * Null only for ALL, so getValue returns null for it; for other constants the int from the
     * item's getter is boxed.
     */
    private final Function<EapMethodTypesItem, Integer> getter;
    private final String color;
    private final String nbyKey;
    private final String title;
    /**
     * Null only for ALL; the Integer it receives is unboxed into the item's int field, so a null
     * value throws NullPointerException.
     */
    private BiConsumer<EapMethodTypesItem, Integer> setter;
    /**
     * Starts from the title-based key and may be replaced by localizeCaptions; enum constants are
     * single instances, so this is shared by every caller.
     */
    private String caption;
    private final String columnName;
    /**
     * Makes localizeCaptions run its name-based lookup only once, until resetAllCaptions clears
     * it.
     */
    private boolean initialized = false;

    EapMethodTypes(String nbyKey, String title, BiConsumer<EapMethodTypesItem, Integer> setter,
                   Function<EapMethodTypesItem, Integer> getter, String color, String columnName) {

        this.nbyKey = nbyKey;
        this.title = title;
        this.setter = setter;
        this.getter = getter;
        this.color = color;
        this.columnName = columnName;
        // No constant has a body, so getClass() here is the enum class itself.
        caption = Msg.getMessage(LanguageTools.getClassItemKeyLabel(getClass(), title));
    }

    public String getCaption() {
        localizeCaptions();
        return caption;
    }

    public Integer getValue(EapMethodTypesItem bean) {
        if (getter != null) {
            return getter.apply(bean);
        }
        return null;
    }

    public String getColor() {
        return color;
    }

    /**
     * Устанавливает локализованное название метода, если для него задан перевод
     */
    private void localizeCaptions() {
        if (initialized) {
            return;
        }
        String key = LanguageTools.getClassItemKeyLabel(getClass(), name());
        String value = Msg.getMessage(key);
        // A lookup that returns the key unchanged is treated as having no translation, which
        // leaves the title-based caption, or one loaded earlier, in place.
        if (!key.equals(value)) {
            caption = value;
        }
        // Set even when no translation was found, so a missing key is not looked up again until a
        // reset.
        initialized = true;
    }

    /**
     * Возвращает набор методов аутентификации, кроме ALL, с пустыми метками
     *
     * @return набор методов аутентификации
     */
    public static EnumMap<EapMethodTypes, Label> getMainValuesWithLabel() {
        EnumMap<EapMethodTypes, Label> enumMap = new EnumMap<>(EapMethodTypes.class);
        for (EapMethodTypes type : EapMethodTypes.values()) {
            // Excludes entries by comparing localized titles, not identity, so any constant whose
            // message equals the one for ALL is left out too. Values are null placeholders, and
            // EnumMap keeps declaration order.
            if (!ALL.getMsgTitle().equals(type.getMsgTitle())) {
                enumMap.put(type, null);
            }
        }
        return enumMap;
    }


    /**
     * Возвращает пустой срез характеристик
     */
    public static EnumMap<EapMethodTypes, Long> getMainValuesWithLong() {
        // Uses the same filter as getMainValuesWithLabel; every value starts as null, not zero.
        EnumMap<EapMethodTypes, Long> enumMap = new EnumMap<>(EapMethodTypes.class);
        for (EapMethodTypes type : EapMethodTypes.values()) {
            if (!ALL.getMsgTitle().equals(type.getMsgTitle())) {
                enumMap.put(type, null);
            }
        }
        return enumMap;
    }

    /**
     * Метод, возвращающий список значений перечисления, кроме ALL
     *
     * @return список значений перечисления без ALL
     */
    public static List<EapMethodTypes> getMainValuesList() {
        return Stream.of(EapMethodTypes.values()).filter(type -> type != ALL).collect(Collectors.toList());
    }

    /**
     * Метод, возвращающий список всех значений перечисления
     *
     * @return список со всеми значениями перечисления
     */
    public static List<EapMethodTypes> getAllValuesList() {
        return Stream.of(EapMethodTypes.values()).collect(Collectors.toList());
    }

    /**
     * По наименованию возвращает nby key
     *
     * @param title наименование метода
     * @return nby key, либо ключ ALL, если метод не найден
     */
    public static String getNbiKeyByTitle(String title) {
        for (EapMethodTypes type : EapMethodTypes.values()) {
            // Matches the raw title case-sensitively, so "PEAP" gives "25"; a null or unknown
            // title falls through to the "-1" key of ALL.
            if (type.getTitle().equals(title)) {
                return type.getNbyKey();
            }
        }
        return EapMethodTypes.ALL.getNbyKey();
    }

    public static void resetAllCaptions() {
        // Only clears the flags; each caption is reloaded on its next getCaption call.
        Arrays.stream(values()).forEach(authType -> authType.initialized = false);
    }

    public String getNbyKey() {
        return nbyKey;
    }

    public static void apply(EapMethodTypesItem item, String nbyKey, Integer value) {
        // The first constant with an equal key wins, and an unmatched or null key leaves the item
        // unchanged; for example, key "13" with value 7 sets tls to 7.
        Arrays.stream(EapMethodTypes.values())
                .filter(i -> i.nbyKey.equals(nbyKey))
                .findFirst().ifPresent(i -> i.setter.accept(item, value));
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Получить локализованное имя метода
     *
     * @return имя метода
     */
    public String getMsgTitle() {
        // Builds its key from the raw title, such as "EapMethodTypes.PEAP.label", while
        // localizeCaptions uses name() through LanguageTools.
        return Msg.getMessage(EapMethodTypes.class.getSimpleName() + "." + title + ".label");
    }

    public String getTitle() {
        return title;
    }
}
