package org.cyberix.ui.lang;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the UI library org.cyberix.ui: collects the keys that have no translation, with
 * the built-in text that is shown instead, for the developer view.
 */
public final class CommonLanguageCollector {

    private static final Map<String, String> PAIRS = new TreeMap<>();
    private static final Map<String, String> ERRORS = new TreeMap<>();

    private CommonLanguageCollector() {
    }

    public static void addClassItem(Class<?> type, String name, String item, String text) {
        addLangPair(LanguageTools.getClassItemKey(type, name, item), text);
    }

    /** Registers a missing key; a second, different text for the same key is kept as an error. */
    public static synchronized void addLangPair(String key, String text) {
        String old = PAIRS.putIfAbsent(key, text);
        if (old != null && !old.equals(text)) {
            ERRORS.put(key, old + " | " + text);
        }
    }

    /** Missing keys as "key=text" lines. */
    public static synchronized String getAllDebug() {
        return join(PAIRS);
    }

    /** Keys registered with different texts, as "key=text1 | text2" lines. */
    public static synchronized String getAllError() {
        return join(ERRORS);
    }

    private static String join(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        map.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
        return sb.toString();
    }
}
