package org.cyberix.ui.lang;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the UI library org.cyberix.ui: message tables per locale. The system locales
 * en_US and ru_RU are known from the start; the program's Language class fills their tables.
 * A missing key gives the key back (getMessageWNull gives null).
 */
public final class Msg {

    private static final Locale DEFAULT = new Locale("en", "US");
    private static final Map<String, Locale> LOCALES = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<Locale, Map<String, String>> MESSAGES = new ConcurrentHashMap<>();
    /** Texts of the library's label enums, looked up once per language. */
    private static final Map<String, String> ENUMS = new ConcurrentHashMap<>();
    private static volatile Locale current = DEFAULT;

    static {
        addLocale("en_US");
        addLocale("ru_RU");
    }

    private Msg() {
    }

    /** Adds a locale by its key, e.g. "ru_RU". */
    public static void addLocale(String key) {
        String[] parts = key.split("_");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new IllegalArgumentException("Bad locale key: " + key);
        }
        Locale locale = new Locale(parts[0], parts[1]);
        LOCALES.put(key, locale);
        MESSAGES.computeIfAbsent(locale, l -> new ConcurrentHashMap<>());
    }

    public static boolean hasLocale(String key) {
        return key != null && LOCALES.containsKey(key);
    }

    /** The locale of a key, or null when the key is unknown. */
    public static Locale getLocale(String key) {
        return key == null ? null : LOCALES.get(key);
    }

    /** Known locales by key, in the order they were added. */
    public static Map<String, Locale> getLangs() {
        synchronized (LOCALES) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(LOCALES));
        }
    }

    /** Adds (or replaces) messages of a locale. */
    public static void add(Locale locale, Properties messages) {
        Map<String, String> table = MESSAGES.computeIfAbsent(locale, l -> new ConcurrentHashMap<>());
        messages.stringPropertyNames().forEach(k -> table.put(k, messages.getProperty(k)));
        ENUMS.clear();
    }

    public static Locale getDefault() {
        return DEFAULT;
    }

    public static Locale getCurrent() {
        return current;
    }

    /** Language code of the current locale, e.g. "ru". */
    public static String getCurrentCode() {
        return current.getLanguage();
    }

    public static void setCurrent(Locale locale) {
        if (!locale.equals(current)) {
            current = locale;
            ENUMS.clear();
        }
    }

    /** Message of the current locale (then the default one) with {0}, {1}... filled; the key if missing. */
    public static String getMessage(String key, Object... args) {
        String text = getMessageWNull(key, args);
        return text != null ? text : key;
    }

    /** Message of the default locale (for the logs) when inDefault, else of the current one. */
    public static String getMessage(boolean inDefault, String key, Object... args) {
        return inDefault ? getDefMessage(key, args) : getMessage(key, args);
    }

    public static String getMessage(String key, boolean inDefault) {
        return getMessage(inDefault, key);
    }

    /** Like getMessage, but null when the key is missing. */
    public static String getMessageWNull(String key, Object... args) {
        String text = find(current, key);
        if (text == null) {
            text = find(DEFAULT, key);
        }
        return text == null ? null : format(text, args);
    }

    /** Message of the default locale; the key if missing. */
    public static String getDefMessage(String key, Object... args) {
        String text = find(DEFAULT, key);
        return text == null ? key : format(text, args);
    }

    /** Forgets the looked-up texts of the label enums, so they are looked up again. */
    public static void clearEnums() {
        ENUMS.clear();
    }

    /** Same for one label enum. */
    public static void clearEnums(Class<?> type) {
        String prefix = type.getSimpleName() + ".";
        ENUMS.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /**
     * Text of an item of a label enum ("label", "help"...): the message of its class item key, or
     * the given English text, which is then registered as missing.
     */
    public static String enumText(Enum<?> e, String item, String english, Object... args) {
        Class<?> type = e.getDeclaringClass();
        String key = LanguageTools.getClassItemKey(type, e.name(), item);
        String text = ENUMS.computeIfAbsent(key, k -> {
            String found = getMessageWNull(k);
            if (found == null) {
                CommonLanguageCollector.addClassItem(type, e.name(), item, english);
                return english;
            }
            return found;
        });
        return format(text, args);
    }

    private static String find(Locale locale, String key) {
        Map<String, String> table = MESSAGES.get(locale);
        return table == null || key == null ? null : table.get(key);
    }

    /** Fills {0}, {1}... of a text with the arguments. */
    public static String format(String text, Object... args) {
        if (args == null) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
