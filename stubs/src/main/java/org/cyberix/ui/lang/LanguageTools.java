package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: builds message keys such as "SystemLangLabel.Ok.label". */
public final class LanguageTools {

    private LanguageTools() {
    }

    /** "SimpleClassName.name.item". */
    public static String getClassItemKey(Class<?> type, String name, String item) {
        return type.getSimpleName() + "." + name + "." + item;
    }

    public static String getClassItemKeyLabel(Class<?> type, String name) {
        return getClassItemKey(type, name, "label");
    }

    /** "prefix.name". */
    public static String getLanguageKey(String prefix, String name) {
        return prefix + "." + name;
    }
}
